"""Starts the three stand-in servers for the app's tests in one process: the hospital back end
(onex.py, port ONEX_PORT or 18081), the e-wallet (wallet.py, WALLET_PORT or 18082) and the regions
and shipping-cost service (location.py, LOCATION_PORT or 18083), all on 127.0.0.1. Uploaded drug
photos go to UPLOAD_DIR or a fresh temp directory. Prints one line per server, then serves until
killed. These are stand-ins, not the real services."""
import os, sys
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import onex, wallet, location
from common import wait_forever

servers = [('onex', onex.start(), '/api'), ('wallet', wallet.start(), '/api'), ('location', location.start(), '')]
for name, srv, base in servers:
    print('%s http://%s:%d%s' % ((name,) + srv.server_address + (base,)), flush=True)
print('uploads %s' % onex.UPLOAD, flush=True)
wait_forever()
