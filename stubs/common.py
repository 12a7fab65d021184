"""Shared plumbing for the stand-in servers (stubs/onex.py, wallet.py, location.py): a tiny
JSON router on http.server. Part of the test stand-ins, not of the app."""
import json, os, re, signal, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs, unquote
from datetime import datetime

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')


def seed(name):
    with open(os.path.join(DATA, name + '.json'), encoding='utf-8') as f:
        return json.load(f)


def now(delta=None):
    t = datetime.now() + delta if delta else datetime.now()
    return t.strftime('%Y-%m-%d %H:%M:%S')


class Reply(Exception):
    """Raise to answer at once: Reply(http_status, body)."""
    def __init__(self, code, body):
        self.code, self.body = code, body


class Router:
    def __init__(self):
        self.routes, self.lock = [], threading.Lock()

    def route(self, method, pattern):
        rx = re.compile('^' + re.sub(r'\{\w+\}', '([^/]+)', pattern) + '$')
        def deco(fn):
            self.routes.append((method, rx, fn))
            return fn
        return deco

    def handler(self, before=None):
        router = self

        class H(BaseHTTPRequestHandler):
            def log_message(self, *a):
                pass

            def send(self, code, body, ctype='application/json'):
                data = body if isinstance(body, bytes) else json.dumps(body).encode()
                self.send_response(code)
                self.send_header('Content-Type', ctype)
                self.send_header('Content-Length', str(len(data)))
                self.end_headers()
                self.wfile.write(data)

            def dispatch(self, method):
                u = urlsplit(self.path)
                path = '/'.join(unquote(s) for s in u.path.rstrip('/').split('/'))
                query = {k: v[0] for k, v in parse_qs(u.query).items()}
                n = int(self.headers.get('Content-Length') or 0)
                raw = self.rfile.read(n) if n > 0 else b''
                try:
                    body = json.loads(raw) if raw.strip() else {}
                except ValueError:
                    body = {}
                if not isinstance(body, dict):
                    body = {}
                try:
                    if before:
                        before(self)
                    for m, rx, fn in router.routes:
                        hit = rx.match(path)
                        if hit and m == method:
                            with router.lock:
                                out = fn(body, query, *hit.groups())
                            break
                    else:
                        out = (404, {'status': 404, 'code': 404, 'message': 'Not found', 'result': 'Not found'})
                except Reply as r:
                    out = (r.code, r.body)
                except Exception as e:  # a stand-in bug: answer instead of dropping the connection
                    out = (500, {'status': 500, 'code': 500, 'message': repr(e), 'result': repr(e)})
                if isinstance(out, tuple) and len(out) == 3:
                    return self.send(*out)
                code, obj = out if isinstance(out, tuple) else (200, out)
                self.send(code, obj)

            def do_GET(self):
                self.dispatch('GET')

            def do_POST(self):
                self.dispatch('POST')

        return H


def serve(router, port, host='127.0.0.1', before=None):
    srv = ThreadingHTTPServer((host, port), router.handler(before))
    srv.daemon_threads = True
    threading.Thread(target=srv.serve_forever, daemon=True).start()
    return srv


def wait_forever():
    """Serve until killed; SIGTERM exits cleanly so atexit hooks run."""
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    try:
        threading.Event().wait()
    except KeyboardInterrupt:
        pass
