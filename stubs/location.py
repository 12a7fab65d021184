"""Stand-in for the regions and shipping-cost service (APILocation and APIWallet.topUpAmount,
https://geodata.example) used by the app's tests.

A small working replacement over its own small data set (data/location.json): provinces, cities,
districts and villages as plain JSON arrays [{id, name}]; get-ongkir.php prices a shipment inside
one city by that city's base price ([regular, priority]) and answers [] between two cities, where
no service runs; get-topup.php lists the top-up amounts.
"""
import os
from common import wait_forever, Router, seed, serve

r = Router()
SEED = seed('location')
PROVINCES = SEED['provinces']
CITIES = [c for p in PROVINCES for c in p['cities']]
DISTRICTS = [d for c in CITIES for d in c['districts']]


def pick(items):
    return [{'id': i['id'], 'name': i['name']} for i in items]


def children(parents, key, q, qkey):
    p = next((p for p in parents if str(p['id']) == q.get(qkey, '').strip()), None)
    return pick(p[key]) if p else []


@r.route('GET', '/get-provinces.php')
def provinces(b, q):
    return pick(PROVINCES)


@r.route('GET', '/get-cities.php')
def cities(b, q):
    return children(PROVINCES, 'cities', q, 'id_province')


@r.route('GET', '/get-districs.php')
def districts(b, q):
    return children(CITIES, 'districts', q, 'id_city')


@r.route('GET', '/get-villages.php')
def villages(b, q):
    return children(DISTRICTS, 'villages', q, 'id_district')


def city(name):
    name = (name or '').strip().lower()
    return next((c for c in CITIES if c['name'].lower() == name), None)


@r.route('GET', '/get-ongkir.php')
def ongkir(b, q):
    a, d = city(q.get('from')), city(q.get('destination'))
    if not a or a is not d:
        return []
    base = a['base_price']
    return [{'price': base}, {'price': base + SEED['ongkir']['priority_extra']}]


@r.route('GET', '/get-topup.php')
def topup(b, q):
    return [{'nominal': n} for n in SEED['topup']]


def start(port=None, host='127.0.0.1'):
    return serve(r, port or int(os.environ.get('LOCATION_PORT', 18083)), host)


if __name__ == '__main__':
    srv = start()
    print('location (regions, shipping cost, top-up amounts) http://%s:%d' % srv.server_address, flush=True)
    wait_forever()
