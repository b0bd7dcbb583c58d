#!/usr/bin/env python3
"""Stand-in server for this project: answers, on 127.0.0.1 ports 80 and 443, the outside hosts the app names
(stubs/hosts) from the data files in stubs/data, computing each answer from the request. Not the real services.

  python3 stubs/server.py               serve in the foreground
  python3 stubs/server.py --background  stop a running instance, start one in the background, wait until it answers
  python3 stubs/server.py --stop        stop a running instance

At start it makes (openssl/keytool) a CA, a certificate for every host and a trust store in target/stubs/.
"""
import json, os, re, signal, ssl, subprocess, sys, threading, time
from http.client import HTTPConnection, HTTPSConnection
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

STUBS = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(STUBS, "data")
OUT = os.path.join(os.path.dirname(STUBS), "target", "stubs")
PIDFILE = "/tmp/chengziqipao-stubs.pid"  # one server per machine (ports 80/443): "pid root"
STOREPASS = "changeit"
HOSTS = [l.split()[1] for l in open(os.path.join(STUBS, "hosts")) if l.strip() and not l.startswith("#")]


def make_certs():
    """CA + server certificate (SANs: every host) + PKCS12 trust store holding the CA, if missing."""
    os.makedirs(OUT, exist_ok=True)
    p = lambda n: os.path.join(OUT, n)
    if all(os.path.exists(p(n)) for n in ("ca.pem", "server.pem", "server.key", "truststore.p12")):
        return
    run = lambda *a: subprocess.run(a, check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650", "-subj", "/CN=Stub CA",
        "-keyout", p("ca.key"), "-out", p("ca.pem"),
        "-addext", "basicConstraints=critical,CA:TRUE", "-addext", "keyUsage=critical,keyCertSign,cRLSign")
    run("openssl", "req", "-newkey", "rsa:2048", "-nodes", "-subj", "/CN=" + HOSTS[1], "-keyout", p("server.key"),
        "-out", p("server.csr"))
    with open(p("server.ext"), "w") as f:
        f.write("subjectAltName=" + ",".join("DNS:" + h for h in HOSTS) + ",IP:127.0.0.1\n"
                "extendedKeyUsage=serverAuth\nbasicConstraints=CA:FALSE\n")
    run("openssl", "x509", "-req", "-in", p("server.csr"), "-CA", p("ca.pem"), "-CAkey", p("ca.key"),
        "-CAcreateserial", "-days", "3650", "-extfile", p("server.ext"), "-out", p("server.pem"))
    if os.path.exists(p("truststore.p12")):
        os.remove(p("truststore.p12"))
    run("keytool", "-importcert", "-noprompt", "-alias", "stubca", "-file", p("ca.pem"), "-storetype", "PKCS12",
        "-keystore", p("truststore.p12"), "-storepass", STOREPASS)


# ---------------------------------------------------------------- data

def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


# ---------------------------------------------------------------- routes
# ROUTES: (host regex, path regex, method or None, handler(req, match) -> (status, type, bytes) or JSON value)
ROUTES = []


def route(host, path, method=None):
    def add(fn):
        ROUTES.append((re.compile(host + r"\Z"), re.compile(path + r"\Z"), method, fn))
        return fn
    return add


API = r"api\.example|books\.example"


@route(API, r"/api/categories")
def categories(req, m):
    return load("categories.json")


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.headers.get("Host", "-") if self.headers else "-", fmt % args))

    def handle_any(self):
        url = urlsplit(self.path)
        self.host = (self.headers.get("Host") or "").split(":")[0].lower()
        self.query = {k: v[-1] for k, v in parse_qs(url.query).items()}
        n = int(self.headers.get("Content-Length") or 0)
        self.body = self.rfile.read(n) if n else b""
        for host, path, method, fn in ROUTES:
            m = path.match(url.path)
            if m and host.match(self.host) and method in (None, self.command):
                try:
                    res = fn(self, m)
                except Exception as e:  # a bad request/data: a 500 with the reason
                    res = (500, "text/plain", ("%s: %s" % (type(e).__name__, e)).encode())
                break
        else:
            res = (404, "text/plain", b"not found")
        if not isinstance(res, tuple):
            res = (200, "application/json; charset=utf-8", json.dumps(res, ensure_ascii=False).encode())
        status, ctype, data = res[:3]
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        for k, v in (res[3] if len(res) > 3 else {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = handle_any


def serve():
    make_certs()
    ctx = ssl.create_default_context(ssl.Purpose.CLIENT_AUTH)
    ctx.load_cert_chain(os.path.join(OUT, "server.pem"), os.path.join(OUT, "server.key"))
    ThreadingHTTPServer.daemon_threads = True
    ThreadingHTTPServer.allow_reuse_address = True

    class TLSServer(ThreadingHTTPServer):
        def finish_request(self, sock, addr):  # the handshake runs in the request's own thread
            with ctx.wrap_socket(sock, server_side=True) as s:
                super().finish_request(s, addr)

    plain = ThreadingHTTPServer(("127.0.0.1", 80), Handler)
    tls = TLSServer(("127.0.0.1", 443), Handler)
    threading.Thread(target=plain.serve_forever, daemon=True).start()
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    tls.serve_forever()


def stop():
    """Stops the instance named in the pid file (checked to be this script) and waits for it to end."""
    try:
        pid = int(open(PIDFILE).read().split()[0])
        if b"server.py" in open("/proc/%d/cmdline" % pid, "rb").read():
            os.kill(pid, signal.SIGTERM)
            for _ in range(50):
                if not os.path.exists("/proc/%d" % pid):
                    break
                time.sleep(0.1)
    except (OSError, ValueError, IndexError):
        pass


def background():
    stop()
    make_certs()
    log = open(os.path.join(OUT, "server.log"), "ab")
    proc = subprocess.Popen([sys.executable, os.path.abspath(__file__)], stdout=log, stderr=log,
                            stdin=subprocess.DEVNULL, start_new_session=True)
    with open(PIDFILE, "w") as f:
        f.write("%d %s\n" % (proc.pid, STUBS))
    for _ in range(100):
        if proc.poll() is not None:
            sys.exit("stub server exited (%s); see %s" % (proc.returncode, log.name))
        try:
            for conn in (HTTPConnection("localhost", 80, timeout=2), HTTPSConnection("localhost", 443, timeout=2,
                         context=ssl.create_default_context(cafile=os.path.join(OUT, "ca.pem")))):
                conn.request("HEAD", "/")
                conn.getresponse().read()
                conn.close()
            print("stub server running, pid %d" % proc.pid)
            return
        except OSError:
            time.sleep(0.1)
    sys.exit("stub server did not answer")


if __name__ == "__main__":
    arg = sys.argv[1] if len(sys.argv) > 1 else ""
    {"--background": background, "--stop": stop}.get(arg, serve)()
