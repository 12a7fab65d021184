"""Stand-in for the hospital back end (APIOneX, https://medsupply.example/api) used by the app's tests.

A small working replacement, not the real service: it keeps hospitals (seeded from data/onex.json),
users, drug types, drugs (photos decoded and served under /assets/upload/drug/), shipments,
how-to-use notes and orders in memory. Every reply is HTTP 200 with {status, message, ...}.
Extra route of its own, playing the courier who is not in the app:
  POST /api/courier/deliver/{shipmentId}            ordered -> in delivery (seeded courier)
  POST /api/courier/complete/{shipmentId} {receiver_name}   in delivery -> completed
"""
import atexit, base64, binascii, os, shutil, tempfile, time
from common import wait_forever, Router, Reply, seed, now, serve

r = Router()
SEED = seed('onex')
HOSPITALS = {h['id']: h for h in SEED['hospitals']}
COURIER = SEED['courier']
UPLOAD = os.environ.get('UPLOAD_DIR')
if UPLOAD:
    os.makedirs(UPLOAD, exist_ok=True)
else:
    UPLOAD = tempfile.mkdtemp(prefix='onex-upload-')
    atexit.register(shutil.rmtree, UPLOAD, True)
users, types, drugs, ships, notes = {}, {}, {}, {}, {}
seq = {}
EMPTY = 'Data belum tersedia'
TIMES = ('shipment_pending', 'shipment_created', 'shipment_delivery', 'shipment_completed', 'shipment_canceled')
SHIP_FIELDS = ('recipe_number', 'package_name', 'customer_name', 'customer_phone', 'customer_address',
               'customer_birthday', 'is_priority', 'shipping_cost')


def new_id(kind):
    seq[kind] = seq.get(kind, 0) + 1
    return str(seq[kind])


def ok(message, **extra):
    return dict(status=200, message=message, **extra)


def fail(message, status=400):
    raise Reply(200, {'status': status, 'message': message})


def listing(rows, message=EMPTY):
    return ok('Berhasil memuat data', data=rows) if rows else {'status': 404, 'message': message, 'data': []}


def need(body, *keys):
    for k in keys:
        if body.get(k) is None or str(body[k]).strip() == '':
            fail('Form tidak boleh kosong (%s)' % k)
    return [str(body[k]).strip() for k in keys]


def get(table, id_, what):
    if str(id_) not in table:
        fail('%s tidak ditemukan' % what, 404)
    return table[str(id_)]


# ---- users and hospitals ----
@r.route('POST', '/api/user/login')
def login(b, q):
    email, password = need(b, 'email', 'password')
    u = next((u for u in users.values() if u['email'].lower() == email.lower()), None)
    if not u or u['password'] != password:
        fail('Email atau kata sandi salah', 401)
    h = HOSPITALS[u['hospital_id']]
    data = {k: u[k] for k in ('id', 'fullname', 'phone', 'email', 'hospital_id')}
    data.update({k: h[k] for k in h if k != 'id'})
    return ok('Berhasil masuk', data=data)


@r.route('POST', '/api/user/create')
def register(b, q):
    fullname, phone, email, password, hid = need(b, 'fullname', 'phone', 'email', 'password', 'hospital_id')
    get(HOSPITALS, hid, 'Rumah sakit')
    if any(u['email'].lower() == email.lower() for u in users.values()):
        fail('Email sudah terdaftar')
    uid = new_id('user')
    users[uid] = dict(id=uid, fullname=fullname, phone=phone, email=email, password=password, hospital_id=hid)
    return ok('Pendaftaran berhasil', data={k: v for k, v in users[uid].items() if k != 'password'})


@r.route('GET', '/api/hospital')
def hospitals(b, q):
    return listing(list(HOSPITALS.values()))


# ---- drug types ----
@r.route('GET', '/api/drugtype/hospital/{hid}')
def drugtype_list(b, q, hid):
    return listing([{'id': t['id'], 'drug_type_name': t['drug_type_name']}
                    for t in types.values() if t['hospital_id'] == hid], 'Jenis obat belum tersedia')


@r.route('POST', '/api/drugtype/create')
def drugtype_create(b, q):
    name, hid = need(b, 'drug_type_name', 'hospital_id')
    get(HOSPITALS, hid, 'Rumah sakit')
    tid = new_id('type')
    types[tid] = dict(id=tid, drug_type_name=name, hospital_id=hid)
    return ok('Jenis obat berhasil ditambahkan', data=types[tid])


@r.route('POST', '/api/drugtype/update/{tid}')
def drugtype_update(b, q, tid):
    t = get(types, tid, 'Jenis obat')
    t['drug_type_name'], = need(b, 'drug_type_name')
    return ok('Jenis obat berhasil diubah', data=t)


@r.route('POST', '/api/drugtype/delete/{tid}')
def drugtype_delete(b, q, tid):
    get(types, tid, 'Jenis obat')
    if any(d['drug_type'] == tid for d in drugs.values()):
        fail('Jenis obat masih dipakai oleh obat, hapus obatnya terlebih dahulu')
    del types[tid]
    return ok('Jenis obat berhasil dihapus')


# ---- drugs ----
def drug_row(d):
    t = types.get(d['drug_type'])
    return dict(id=d['id'], drug_name=d['drug_name'], drug_photo=d['drug_photo'], drug_type=d['drug_type'],
                drug_type_name=t['drug_type_name'] if t else '')


def save_photo(did, data):
    try:
        raw = base64.b64decode(str(data))
    except (binascii.Error, ValueError):
        raw = b''
    if not raw:
        fail('Foto obat tidak valid')
    name = 'drug_%s_%d.png' % (did, time.time_ns())
    with open(os.path.join(UPLOAD, name), 'wb') as f:
        f.write(raw)
    return name


@r.route('GET', '/api/drug/hospital/{hid}')
def drug_list(b, q, hid):
    return listing([drug_row(d) for d in drugs.values() if d['hospital_id'] == hid], 'Obat belum tersedia')


@r.route('POST', '/api/drug/create')
def drug_create(b, q):
    name, photo, tid, hid = need(b, 'drug_name', 'drug_photo', 'drug_type', 'hospital_id')
    get(HOSPITALS, hid, 'Rumah sakit')
    if types.get(tid, {}).get('hospital_id') != hid:
        fail('Jenis obat tidak ditemukan', 404)
    did = new_id('drug')
    drugs[did] = dict(id=did, drug_name=name, drug_type=tid, hospital_id=hid, drug_photo=save_photo(did, photo))
    return ok('Obat berhasil ditambahkan', data=drug_row(drugs[did]))


@r.route('POST', '/api/drug/update/{did}')
def drug_update(b, q, did):
    d = get(drugs, did, 'Obat')
    d['drug_name'], tid = need(b, 'drug_name', 'drug_type')
    if types.get(tid, {}).get('hospital_id') != d['hospital_id']:
        fail('Jenis obat tidak ditemukan', 404)
    d['drug_type'] = tid
    if b.get('drug_photo'):
        d['drug_photo'] = save_photo(did, b['drug_photo'])
    return ok('Obat berhasil diubah', data=drug_row(d))


@r.route('POST', '/api/drug/delete/{did}')
def drug_delete(b, q, did):
    get(drugs, did, 'Obat')
    del drugs[did]
    return ok('Obat berhasil dihapus')


@r.route('GET', '/assets/upload/drug/{name}')
def photo(b, q, name):
    path = os.path.join(UPLOAD, os.path.basename(name))
    if not os.path.isfile(path):
        return 404, b'not found', 'text/plain'
    with open(path, 'rb') as f:
        return 200, f.read(), 'image/png'


# ---- shipments ----
def ship_row(s):
    row = {k: s.get(k) for k in ('id',) + SHIP_FIELDS + TIMES + ('receiver_name', 'user_id', 'courier_id')}
    row.update(hospital_id=s['hospital_id'], payment_method=s.get('payment_method'), fullname=None, number_plate=None)
    if s.get('courier_id'):
        row.update(fullname=COURIER['fullname'], number_plate=COURIER['number_plate'])
    return row


def state(s):
    if s['shipment_canceled']:
        return 'canceled'
    for key in ('completed', 'delivery', 'created'):
        if s['shipment_' + key]:
            return key
    return 'pending'


@r.route('GET', '/api/shipment/{st}/user/{uid}')
def ship_list(b, q, st, uid):
    if st not in ('pending', 'created', 'delivery', 'completed', 'canceled'):
        fail('Status tidak dikenal', 404)
    rows = [ship_row(s) for s in ships.values() if s['user_id'] == uid and state(s) == st]
    return listing(rows[::-1], 'Belum ada pengiriman')


@r.route('GET', '/api/shipment/customer/{hid}')
def customers(b, q, hid):
    seen, rows = set(), []
    for s in reversed(list(ships.values())):
        key = (s['customer_name'], s['customer_phone'])
        if s['hospital_id'] == hid and key not in seen:
            seen.add(key)
            rows.append(ship_row(s))
    return listing(rows, 'Pelanggan belum tersedia')


@r.route('POST', '/api/shipment/create')
def ship_create(b, q):
    vals = need(b, 'recipe_number', 'package_name', 'customer_name', 'customer_phone', 'customer_address',
                'user_id', 'shipping_cost', 'hospital_id')
    u = get(users, vals[5], 'Pengguna')
    if u['hospital_id'] != vals[7]:
        fail('Pengguna bukan dari rumah sakit ini')
    sid = new_id('shipment')
    s = {k: (str(b[k]) if b.get(k) is not None else '') for k in SHIP_FIELDS}
    s.update({k: None for k in TIMES}, id=sid, user_id=u['id'], hospital_id=vals[7], receiver_name=None,
             courier_id=None, is_priority='0' if str(b.get('is_priority')) == '0' else '1',
             hospital_code=b.get('hospital_code'), customer_status=b.get('customer_status') or 'new',
             shipment_pending=now())
    ships[sid] = s
    return ok('Pengiriman berhasil dibuat', shipment_id=sid, data=ship_row(s))


@r.route('POST', '/api/shipment/update/{sid}')
def ship_update(b, q, sid):
    s = get(ships, sid, 'Pengiriman')
    if state(s) != 'pending':
        fail('Pengiriman yang sudah dipesan tidak dapat diubah')
    for k in SHIP_FIELDS:
        if b.get(k) is not None and str(b[k]).strip():
            s[k] = str(b[k])
    return ok('Pengiriman berhasil diubah', data=ship_row(s))


@r.route('POST', '/api/shipment/delete/{sid}')
def ship_delete(b, q, sid):
    if state(get(ships, sid, 'Pengiriman')) != 'pending':
        fail('Hanya pengiriman yang belum dipesan yang dapat dihapus')
    del ships[sid]
    note_delete_all(b, q, sid)
    return ok('Pengiriman berhasil dihapus')


@r.route('POST', '/api/shipment/cancel/{sid}')
def ship_cancel(b, q, sid):
    s = get(ships, sid, 'Pengiriman')
    if state(s) != 'created':
        fail('Pengiriman tidak dapat dibatalkan' + (', kurir sudah mengantar' if s['shipment_delivery'] else ''))
    s['shipment_canceled'] = now()
    return ok('Pengiriman berhasil dibatalkan')


@r.route('POST', '/api/shipment/order')
def ship_order(b, q):
    ids, method = b.get('shipment_id'), str(b.get('payment_method') or '').upper()
    if not isinstance(ids, list) or not ids:
        fail('Tidak ada pengiriman yang dipesan')
    if method not in ('POINT', 'COD'):
        fail('Metode pembayaran tidak dikenal')
    chosen = [get(ships, i, 'Pengiriman') for i in ids]
    if any(state(s) != 'pending' for s in chosen):
        fail('Ada pengiriman yang sudah dipesan atau dibatalkan')
    if method == 'COD' and any(HOSPITALS[s['hospital_id']]['cod_payment'] != 'true' for s in chosen):
        fail('Rumah sakit ini belum mendukung pembayaran COD')
    t = now()
    for s in chosen:
        s.update(shipment_created=t, payment_method=method)
    return ok('Pesanan berhasil dibuat', data=[ship_row(s) for s in chosen])


# ---- the courier's part (not in the app) ----
@r.route('POST', '/api/courier/deliver/{sid}')
def courier_deliver(b, q, sid):
    s = get(ships, sid, 'Pengiriman')
    if state(s) != 'created':
        fail('Hanya pengiriman yang sudah dipesan yang dapat diantar')
    s.update(shipment_delivery=now(), courier_id=COURIER['id'])
    return ok('Pengiriman sedang diantar', data=ship_row(s))


@r.route('POST', '/api/courier/complete/{sid}')
def courier_complete(b, q, sid):
    s = get(ships, sid, 'Pengiriman')
    if state(s) != 'delivery':
        fail('Hanya pengiriman yang sedang diantar yang dapat diselesaikan')
    s['receiver_name'], = need(b, 'receiver_name')
    s['shipment_completed'] = now()
    return ok('Pengiriman selesai', data=ship_row(s))


# ---- how to use the drugs ----
def note_row(n):
    d = drugs.get(n['drug_id'])
    return dict(n, drug_name=d['drug_name'] if d else '')


def note_body(b):
    drug_id, how, sid = need(b, 'drug_id', 'how_to_use', 'shipment_id')
    get(drugs, drug_id, 'Obat')
    get(ships, sid, 'Pengiriman')
    return dict(drug_id=drug_id, how_to_use=how, shipment_id=sid)


@r.route('GET', '/api/howtousedrug/shipment/{sid}')
def note_list(b, q, sid):
    return listing([note_row(n) for n in notes.values() if n['shipment_id'] == sid], 'Cara penggunaan obat belum tersedia')


@r.route('POST', '/api/howtousedrug/create')
def note_create(b, q):
    nid = new_id('note')
    notes[nid] = dict(note_body(b), id=nid)
    return ok('Cara penggunaan obat berhasil ditambahkan', data=note_row(notes[nid]))


@r.route('POST', '/api/howtousedrug/update/{nid}')
def note_update(b, q, nid):
    get(notes, nid, 'Cara penggunaan obat').update(note_body(b))
    return ok('Cara penggunaan obat berhasil diubah', data=note_row(notes[nid]))


@r.route('POST', '/api/howtousedrug/delete/shipment/{sid}')
def note_delete_all(b, q, sid):
    for nid in [k for k, n in notes.items() if n['shipment_id'] == sid]:
        del notes[nid]
    return ok('Cara penggunaan obat berhasil dihapus')


@r.route('POST', '/api/howtousedrug/delete/{nid}')
def note_delete(b, q, nid):
    get(notes, nid, 'Cara penggunaan obat')
    del notes[nid]
    return ok('Cara penggunaan obat berhasil dihapus')


def start(port=None, host='127.0.0.1'):
    return serve(r, port or int(os.environ.get('ONEX_PORT', 18081)), host)


if __name__ == '__main__':
    srv = start()
    print('onex (hospital back end) http://%s:%d/api  uploads in %s' % (*srv.server_address, UPLOAD), flush=True)
    wait_forever()
