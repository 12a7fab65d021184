"""Stand-in for the e-wallet payment service (APIWallet, https://paybox.example/api) used by the app's tests.

A plain stand-in, not the real service: it keeps wallets by phone with their PIN (Base64 of the
digits), balances, top-ups, purchases and PLN inquiries in memory, computing each reply from the
request and the seed data in data/wallet.json. Bodies are {code, result}; errors are HTTP 4xx with
the same shape. Every request must carry non-empty `key` and `Authorization` headers (else 401).
Extra route of its own, playing the bank that confirms a transfer:
  POST /api/Transaction/confirm_top_up {phone}   credits that wallet's pending top-ups
"""
import base64, binascii, itertools, os
from datetime import timedelta
from common import wait_forever, Router, Reply, seed, now, serve

r = Router()
SEED = seed('wallet')
BANKS = {b['id']: b for b in SEED['banks']}
CATS = {c['id']: c for c in SEED['categories']}
PRODUCTS = {str(p['id']): p for p in SEED['products']}
PLN = SEED['pln']
SUBS = {s['subscriber_id']: s for s in PLN['subscribers']}
wallets, trxs, inquiries = {}, [], {}
trx_seq, inq_seq = itertools.count(1), itertools.count(1)


def ok(result):
    return {'code': 200, 'result': result}


def fail(code, text):
    raise Reply(code, {'code': code, 'result': text})


def need(b, *keys):
    for k in keys:
        if b.get(k) is None or str(b[k]).strip() == '':
            fail(400, 'Data tidak lengkap: %s wajib diisi' % k)
    return [str(b[k]).strip() for k in keys]


def amount(v, what='Nominal'):
    try:
        n = float(str(v).replace(',', ''))
    except ValueError:
        n = 0
    if n <= 0:
        fail(400, '%s tidak valid' % what)
    return int(n) if n == int(n) else n


def wallet(phone):
    if phone not in wallets:
        fail(404, 'Akun dompet dengan nomor %s tidak ditemukan' % phone)
    return wallets[phone]


def pin_digits(p):
    try:
        d = base64.b64decode(str(p).strip(), validate=False).decode()
    except (binascii.Error, UnicodeDecodeError):
        d = ''
    return d if d.isdigit() else None


def check(b):
    """Wallet of body's phone with its PIN checked."""
    phone, pin = need(b, 'phone', 'pin')
    w = wallet(phone)
    if pin_digits(pin) != w['pin']:
        fail(400, 'PIN yang kamu masukkan salah')
    return w


def category(cid):
    if str(cid) not in CATS:
        fail(400, 'Kategori pembayaran tidak ditemukan')
    return CATS[str(cid)]


def debit(w, total, kategori, note, product_info=None, type_='payment'):
    if w['balance'] < total:
        fail(400, 'Saldo tidak mencukupi. Saldo kamu %s poin' % format(w['balance'], ',').replace(',', '.'))
    w['balance'] -= total
    t = dict(trx_id=next(trx_seq), phone=w['phone'], date=now(), kategori=kategori, type=type_, nominal=total,
             status='success', note=note, bank_info=None, product_info=product_info)
    trxs.append(t)
    return t


def before(h):
    if not (h.headers.get('key') or '').strip() or not (h.headers.get('Authorization') or '').strip():
        raise Reply(401, {'code': 401, 'result': 'Akses ditolak: header key dan Authorization wajib diisi'})


# ---- accounts ----
@r.route('POST', '/api/Account/create')
def create(b, q):
    phone, name, pin, city = need(b, 'phone', 'name', 'pin', 'city_id')
    if phone in wallets:
        fail(400, 'Nomor %s sudah terdaftar sebagai akun dompet' % phone)
    digits = pin_digits(pin)
    if not digits:
        fail(400, 'PIN harus berupa angka')
    wallets[phone] = dict(phone=phone, name=name, pin=digits, city_id=city, balance=0)
    return ok('Akun dompet berhasil dibuat')


@r.route('GET', '/api/Account/balance')
def balance(b, q):
    w = wallet(q.get('phone', ''))
    return ok({'balance': w['balance'], 'phone': w['phone'], 'name': w['name']})


@r.route('GET', '/api/Bank/list')
def banks(b, q):
    return ok(list(BANKS.values()))


# ---- top-ups ----
@r.route('POST', '/api/Transaction/top_up_balance')
def top_up(b, q):
    phone, nominal, bank_id = need(b, 'phone', 'nominal', 'bank_id')
    w = wallet(phone)
    if bank_id not in BANKS:
        fail(404, 'Bank tidak ditemukan')
    n = amount(nominal)
    expire = now(timedelta(hours=24))
    trxs.append(dict(trx_id=next(trx_seq), phone=w['phone'], date=now(), kategori='Isi Ulang Poin', type='top_up',
                     nominal=n, status='pending', bank_info=BANKS[bank_id], product_info=None, expire_date=expire))
    return ok({'top_up_nominal': n, 'expire_date': expire, 'bank': BANKS[bank_id]})


@r.route('POST', '/api/Transaction/confirm_top_up')
def confirm_top_up(b, q):
    w = wallet(need(b, 'phone')[0])
    pending = [t for t in trxs if t['phone'] == w['phone'] and t['type'] == 'top_up' and t['status'] == 'pending']
    if not pending:
        fail(404, 'Tidak ada isi ulang yang menunggu pembayaran')
    for t in pending:
        t['status'] = 'success'
        w['balance'] += t['nominal']
    return ok({'confirmed': len(pending), 'balance': w['balance']})


# ---- history and categories ----
@r.route('GET', '/api/Transaction/list')
def history(b, q):
    w = wallet(q.get('phone_number', ''))
    rows = [{k: t[k] for k in ('trx_id', 'date', 'kategori', 'type', 'nominal', 'status', 'bank_info', 'product_info')}
            for t in reversed(trxs) if t['phone'] == w['phone']]
    if not rows:
        fail(404, 'Belum ada transaksi')
    return ok({'transaction_list': rows})


@r.route('GET', '/api/Transaction/category_list')
def categories(b, q):
    return ok(list(CATS.values()))


# ---- products ----
@r.route('GET', '/api/Product/product_category_list')
def operators(b, q):
    return ok(SEED['operators'])


@r.route('GET', '/api/Product/list')
def products(b, q):
    ptype, cat = q.get('product_type', '').lower(), q.get('product_category_id')
    rows = [p for p in PRODUCTS.values() if (not ptype or p['type'].lower() == ptype)
            and (not cat or str(p['category_id']) == cat)]
    if not rows:
        fail(404, 'Produk belum tersedia')
    return ok(rows)


@r.route('POST', '/api/Transaction/product_purchase')
def purchase(b, q):
    w = check(b)
    msisdn, pid, cid = need(b, 'msisdn', 'product_id', 'category_id')
    p = PRODUCTS.get(pid)
    if not p or p['type'] == 'pln':
        fail(404, 'Produk tidak ditemukan')
    t = debit(w, p['price'], category(cid)['name'], b.get('note'), dict(code=p['product_code'], name=p['name'], type=p['type']),
              'purchase')
    return ok({'status': 'Pembelian %s ke nomor %s berhasil' % (p['name'], msisdn), 'trx_id': t['trx_id'],
               'balance': w['balance']})


# ---- electricity (PLN) ----
@r.route('POST', '/api/Transaction/pln_inquiry')
def pln_inquiry(b, q):
    sub_id, kind = need(b, 'subscriber_id', 'type')
    kind = kind.lower()
    if kind not in ('prepaid', 'postpaid'):
        fail(400, 'Jenis layanan PLN tidak dikenal')
    s = SUBS.get(sub_id)
    if not s:
        fail(404, 'Nomor pelanggan %s tidak ditemukan' % sub_id)
    if s['type'] != kind:
        fail(400, 'Nomor pelanggan %s bukan pelanggan %s' % (sub_id, 'prabayar' if kind == 'prepaid' else 'pascabayar'))
    fee = PLN['admin_fee']
    n = next(inq_seq)
    res = dict(action='inquiry', ref_id='REF%08d' % n, trx_id='INQ%08d' % n,
               subscriber_id=sub_id, name=s['name'], admin_fee=fee)
    if kind == 'prepaid':
        p = PRODUCTS.get(str(b.get('product_id')))
        if not p or p['type'] != 'pln':
            fail(404, 'Produk token PLN tidak ditemukan')
        res.update(denom=p['price'], totay_bayar=p['price'] + fee)
        info = dict(code=p['product_code'], name=p['name'], type=p['type'])
    else:
        bill = s['tagihan_pln']
        res.update(sn=s['sn'], tagihan_pln=bill, jml_tagihan=s['jml_tagihan'], periode=s['periode'], totay_bayar=bill + fee)
        info = dict(PLN['postpaid_product'], name='%s %s' % (PLN['postpaid_product']['name'], s['periode']))
    inquiries[res['ref_id']] = dict(res, kind=kind, product_info=info, paid=False)
    return ok(res)


@r.route('POST', '/api/Transaction/pln_purchase')
def pln_purchase(b, q):
    w = check(b)
    ref, trx, cid = need(b, 'ref_id', 'trx_id', 'category_id')
    inq = inquiries.get(ref)
    if not inq or inq['trx_id'] != trx:
        fail(404, 'Data inquiry PLN tidak ditemukan, silahkan ulangi')
    if inq['paid']:
        fail(400, 'Tagihan ini sudah dibayar')
    t = debit(w, inq['totay_bayar'], category(cid)['name'], b.get('note'), inq['product_info'], 'purchase')
    inq['paid'] = True
    if inq['kind'] == 'prepaid':
        token = '%020d' % (int(inq['subscriber_id']) * 7919 + t['trx_id'])
        status = 'Pembelian token PLN berhasil. Token: ' + '-'.join(token[i:i + 4] for i in range(0, 20, 4))
    else:
        status = 'Pembayaran tagihan PLN periode %s berhasil' % inq['periode']
    return ok({'status': status, 'trx_id': t['trx_id'], 'balance': w['balance']})


@r.route('POST', '/api/Transaction/wallet_payment')
def wallet_payment(b, q):
    w = check(b)
    nominal, cid = need(b, 'nominal', 'category_id')
    t = debit(w, amount(nominal), category(cid)['name'], b.get('note'))
    return ok({'status': 'Pembayaran berhasil', 'trx_id': t['trx_id'], 'balance': w['balance']})


def start(port=None, host='127.0.0.1'):
    return serve(r, port or int(os.environ.get('WALLET_PORT', 18082)), host, before)


if __name__ == '__main__':
    srv = start()
    print('wallet (e-wallet payments) http://%s:%d/api' % srv.server_address, flush=True)
    wait_forever()
