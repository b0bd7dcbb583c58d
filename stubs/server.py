#!/usr/bin/env python3
"""Stand-in server for this project: answers, on 127.0.0.1 (or $STUBS_ADDR) ports 80 and 443, the outside hosts the app names
(stubs/hosts) from the data files in stubs/data, computing each answer from the request. Not the real services.

  python3 stubs/server.py               serve in the foreground
  python3 stubs/server.py --background  (re)start it in the background unless this checkout's is running and current,
                                        then wait until it answers
  python3 stubs/server.py --stop        stop a running instance

At start it makes (openssl/keytool) a CA, a certificate for every host and a trust store in target/stubs/.
The JVM gets -Djdk.net.hosts.file=target/stubs/hosts and -Djavax.net.ssl.trustStore=target/stubs/truststore.p12
(password changeit). Routes are (host, path) patterns below; a handler gets the request and may take over its socket.
"""
import base64, hashlib, hmac, io, json, math, os, re, signal, ssl, struct, subprocess, sys, threading, time, wave, zlib
from http.client import HTTPConnection, HTTPSConnection
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

STUBS = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(STUBS, "data")
OUT = os.path.join(os.path.dirname(STUBS), "target", "stubs")
# The loopback address it serves (127.0.0.1 unless STUBS_ADDR names another, so that checkouts side by side on one
# machine each have their own); target/stubs/hosts is stubs/hosts with that address.
ADDR = os.environ.get("STUBS_ADDR", "127.0.0.1")
PIDFILE = "/tmp/chengziqipao-stubs-%s.pid" % ADDR  # one server per address (ports 80/443): "pid root"
STOREPASS = "changeit"
HOSTS = [l.split()[1] for l in open(os.path.join(STUBS, "hosts")) if l.strip() and not l.startswith("#")]


def make_certs():
    """CA + server certificate (SANs: every host) + PKCS12 trust store holding the CA, if missing."""
    os.makedirs(OUT, exist_ok=True)
    p = lambda n: os.path.join(OUT, n)
    with open(p("hosts"), "w") as f:
        f.write(open(os.path.join(STUBS, "hosts")).read().replace("127.0.0.1", ADDR))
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


def books(host):
    """The catalogue's books that this host answers (a book with "hosts" is only on those)."""
    return [b for b in load("catalogue.json")["books"] if host in b.get("hosts", [host])]


def book(host, book_id):
    return next((b for b in books(host) if b["id"] == book_id), None)


def summary(b):
    genres = {c["id"]: c["name"] for c in load("catalogue.json")["categories"]}
    return {"id": b["id"], "title": b["title"], "author": b["author"], "description": b["description"],
            "coverUrl": "https://cdn.example/cover/%d.png" % b["id"], "categoryName": genres.get(b["genre"]),
            "bookId": str(b["id"]), "type": b["type"], "source": "api", "recommendCount": b["recommendCount"]}


def parts(b):
    """Chapters (novel) or episodes (audio) as (id, title, text or seconds)."""
    return [(b["id"] * 100 + i, t, x) for i, (t, x) in enumerate(b.get("chapters") or b.get("episodes"), 1)]


def part(host, part_id):
    b = book(host, part_id // 100)
    return next(((b, p) for p in (parts(b) if b else []) if p[0] == part_id), (None, None))


def int_arg(q, name, default, low=1, high=100):
    try:
        return min(max(int(q.get(name, default)), low), high)
    except ValueError:
        return default


def page_of(items, q):
    """A BooksResponse page; page numbers below 1 count as 1."""
    page, size = int_arg(q, "page", 1, high=10 ** 6), int_arg(q, "pageSize", 20)
    return {"items": [summary(b) for b in items[(page - 1) * size:page * size]], "page": page, "pageSize": size,
            "hasMore": page * size < len(items)}


def matches(b, q, fields):
    return q.lower() in " ".join(b[f] for f in fields).lower()


def json_error(status, message, headers=None):
    return status, "application/json; charset=utf-8", json.dumps({"error": message}).encode(), headers or {}


# ---------------------------------------------------------------- generated media

def png(seed):
    """A small solid PNG whose colour comes from the seed text."""
    h = hashlib.sha256(seed.encode()).digest()
    w, hgt = 12, 16
    raw = b"".join(b"\0" + bytes(h[:3]) * w for _ in range(hgt))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, hgt, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def wav(seconds, freq):
    """Mono 16-bit 8 kHz sine tone."""
    rate = 8000
    frames = b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * freq * i / rate)))
                      for i in range(int(rate * seconds)))
    out = io.BytesIO()
    with wave.open(out, "wb") as w:
        w.setnchannels(1), w.setsampwidth(2), w.setframerate(rate), w.writeframes(frames)
    return out.getvalue()


# ---------------------------------------------------------------- routes
# ROUTES: (host regex, path regex, method or None, handler(req, match) -> (status, type, bytes[, headers]) or JSON)
ROUTES = []


def route(host, path, method=None):
    def add(fn):
        ROUTES.append((re.compile(host + r"\Z"), re.compile(path + r"\Z"), method, fn))
        return fn
    return add


API = r"api\.example|books\.example"


@route(API, r"/api/categories")
def categories(req, m):
    return load("catalogue.json")["categories"]


@route(API, r"/api/books")
def book_list(req, m):
    """tab: a tag or genre; category: a genre or tag; q: text in title, author or description."""
    q = req.query
    items = books(req.host)
    for key in ("tab", "category"):
        if q.get(key):
            items = [b for b in items if q[key] == b["genre"] or q[key] in b["tags"]]
    if q.get("q", "").strip():
        items = [b for b in items if matches(b, q["q"].strip(), ("title", "author", "description"))]
    return page_of(sorted(items, key=lambda b: -b["recommendCount"]), q)


@route(API, r"/api/search")
def search(req, m):
    text = req.query.get("q", "").strip()
    if not text:
        return json_error(400, "empty query")
    return page_of([b for b in books(req.host) if matches(b, text, ("title", "author"))], req.query)


@route(API, r"/api/books/(\d+)")
def book_detail(req, m):
    b = book(req.host, int(m.group(1)))
    if not b:
        return json_error(404, "no book %s" % m.group(1))
    d = summary(b)
    d["chapters"] = [{"id": i, "title": t, "sortOrder": n} for n, (i, t, x) in enumerate(parts(b))]
    return d


@route(API, r"/api/books/(\d+)/refresh")
def book_refresh(req, m):
    """Re-reads the book; an id the book had before still answers, with its current title as "$key"."""
    n = int(m.group(1))
    b = next((b for b in books(req.host) if n == b["id"] or n in b.get("formerIds", [])), None)
    if not b:
        return json_error(404, "no book %d" % n)
    return {"id": b["id"], "$key": b["title"], "chapterCount": len(parts(b)), "refreshedAt": int(time.time())}


@route(API, r"/api/books/(\d+)/cover")
def book_cover(req, m):
    if not book(req.host, int(m.group(1))):
        return json_error(404, "no book")
    return 200, "image/png", png("cover/%s.png" % m.group(1))


@route(API, r"/api/episodes/(\d+)/resolve")
def episode_resolve(req, m):
    b, p = part(req.host, int(m.group(1)))
    if not b or b["type"] != "audio":
        return json_error(404, "no audio episode %s" % m.group(1), {"x-diagnostic-id": "diag-%s-%d" % (m.group(1), time.time())})
    return {"mediaUrl": "https://cdn.example/audio/%d.wav" % p[0], "mimeType": "audio/wav", "title": p[1]}


@route(API, r"/api/chapters/(\d+)/content")
def chapter_content(req, m):
    b, p = part(req.host, int(m.group(1)))
    if not b or b["type"] != "reading":
        return json_error(404, "no chapter %s" % m.group(1))
    return {"id": p[0], "title": p[1], "content": p[2]}


@route(API, r"/api/system/info")
def system_info(req, m):
    return load("system.json")["audio"]


# ---- the novel API's user/system paths: {code, message, data}; the token is derived from the device id

SECRET = b"stand-in"


def envelope(data=None, code=200, message="ok"):
    """The novel API's reply; a refused token is also an HTTP 401."""
    body = {"code": code, "message": message, "data": data}
    return body if code != 401 else (401, "application/json; charset=utf-8", json.dumps(body).encode())


def token_for(device):
    sig = hmac.new(SECRET, device.encode(), hashlib.sha256).hexdigest()
    return "t1.%s.%s" % (base64.urlsafe_b64encode(device.encode()).decode().rstrip("="), sig[:24])


def device_of(req):
    """The device id that a valid "Authorization: Bearer" token was made for, else None."""
    try:
        _, dev, sig = req.headers.get("Authorization", "").split(" ", 1)[1].split(".")
        device = base64.urlsafe_b64decode(dev + "=" * (-len(dev) % 4)).decode()
        return device if token_for(device).endswith("." + sig) else None
    except (IndexError, ValueError):
        return None


def user(device, channel):
    uid = str(10000000 + int(hashlib.sha256(device.encode()).hexdigest()[:8], 16) % 90000000)
    return {"token": token_for(device), "showUserId": uid, "umInit": bool(channel.get("umInit"))}


def body_and_channel(req):
    body = json.loads(req.body or b"{}")
    info = load("system.json")
    return body, info["channels"].get(str(body.get("channel"))), body.get("pkgName") in info["packages"]


@route(r"api\.example", r"/api/novel/user/login", "POST")
def login(req, m):
    body, channel, known = body_and_channel(req)
    device = next((body[k] for k in ("oaid", "umid", "boxId") if body.get(k)), None)
    if not (known and channel):
        return envelope(None, 404, "unknown app or channel")
    return envelope(user(device, channel)) if device else envelope(None, 400, "no device id")


@route(r"api\.example", r"/api/novel/behavior/report", "POST")
def behavior_report(req, m):
    """A batch of behaviour events from a signed-in device."""
    events = json.loads(req.body or b"{}").get("events")
    if device_of(req) is None:
        return envelope(None, 401, "token invalid")
    if not isinstance(events, list):
        return envelope(None, 400, "no events")
    return envelope({"accepted": len(events)})


@route(r"api\.example", r"/api/novel/(user/\w+|ad/getAdConfig|system/loadingInitialSystemInfo)", "POST")
def signed_in(req, m):
    """The other novel API calls: a token, when sent (or needed), must be valid."""
    body, channel, known = body_and_channel(req)
    device, what = device_of(req), m.group(1)
    if not (known and channel):
        return envelope(None, 404, "unknown app or channel")
    if what == "user/checkAuthCode":
        return envelope(None, 403, "authorization code not accepted")  # the server accepts no code
    if what == "system/loadingInitialSystemInfo" and not req.headers.get("Authorization"):
        device = ""
    if device is None:
        return envelope(None, 401, "token invalid")
    if what == "system/loadingInitialSystemInfo":
        return envelope({k: channel.get(k) for k in ("ad", "userAdConfigNormal", "userAdConfigMember")})
    if what == "user/loginValidAndUmid":
        return envelope(user(device, channel))
    if what == "user/findUserInfo":
        u = user(device, channel)
        return envelope({"showUserId": u["showUserId"], "nickname": "书友" + u["showUserId"][-4:], "vip": False})
    if what == "ad/getAdConfig":
        return envelope({"buttonCooldown": channel["buttonCooldown"]})
    if what in ("user/openApp", "user/closeApp"):
        return envelope(None)
    return envelope(None, 404, "no such call")


# ---- ad events (AdBehaviorTracker): each reported event is kept in arrival order; a GET lists them

AD_EVENTS = []


@route(r"api\.example", r"/api/novel/ad/behavior/report", "POST")
def ad_report(req, m):
    AD_EVENTS.extend(json.loads(req.body or b"{}").get("events", []))
    return envelope(None)


@route(r"api\.example", r"/api/novel/ad/behavior/report", "GET")
def ad_events(req, m):
    return envelope(AD_EVENTS)


# ---- config files: gitee.com/{user}/{repo}/raw/{branch}/{file} and config.example/raw/{branch}/{file};
# the blob page is HTML linking to the raw file. Banners get their book and listen items their linked book.

def raw_file(req, name):
    path = os.path.join(DATA, "raw", os.path.basename(name))
    if not os.path.isfile(path):
        return 404, "text/plain", b"not found"
    data = load(path)
    for tab in data.get("tabs", []):
        banner = tab.get("banner") or {}
        if banner.get("targetType") == "book" and book("api.example", banner.get("targetId")):
            banner["book"] = summary(book("api.example", banner["targetId"]))
    for item in data.get("items", []):
        b = book("api.example", int(item["bookId"])) if item.get("bookId", "").isdigit() else None
        if b:
            s = summary(b)
            item["linkedBook"] = {"bookId": s["bookId"], "title": s["title"], "author": s["author"],
                                  "coverImage": s["coverUrl"], "description": s["description"],
                                  "jumpUrl": "https://api.example/api/books/%d" % b["id"]}
    return data


@route(r"gitee\.com", r"/[\w-]+/[\w-]+/raw/[\w-]+/([\w.-]+)")
def gitee_raw(req, m):
    return raw_file(req, m.group(1))


@route(r"gitee\.com", r"/([\w-]+/[\w-]+)/blob/([\w-]+)/([\w.-]+)")
def gitee_blob(req, m):
    raw = "https://gitee.com/%s/raw/%s/%s?ref=blob&amp;plain=1" % m.groups()
    page = '<!DOCTYPE html><html><body><p>%s</p><a href="%s">Raw</a></body></html>' % (m.group(3), raw)
    return 200, "text/html; charset=utf-8", page.encode()


@route(r"config\.example", r"/raw/[\w-]+/([\w.-]+)")
def config_raw(req, m):
    return raw_file(req, m.group(1))


# ---- cdn.example: images made from their path, episode audio made from its id

@route(r"cdn\.example", r"/.+\.(png|jpg|jpeg|webp)")
def cdn_image(req, m):
    return 200, "image/png", png(req.path)


@route(r"cdn\.example", r"/audio/(\d+)\.wav")
def cdn_audio(req, m):
    b, p = part("api.example", int(m.group(1)))
    if not b or b["type"] != "audio":
        return 404, "text/plain", b"no audio"
    return 200, "audio/wav", wav(p[2], 220 + 40 * (p[0] % 10))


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

    plain = ThreadingHTTPServer((ADDR, 80), Handler)
    tls = TLSServer((ADDR, 443), Handler)
    threading.Thread(target=plain.serve_forever, daemon=True).start()
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    tls.serve_forever()


def stop():
    """Stops every running instance of this script on this address and waits for them to end."""
    pids = []
    for d in os.listdir("/proc"):
        try:
            args = open("/proc/%s/cmdline" % d, "rb").read().split(b"\0")
            env = open("/proc/%s/environ" % d, "rb").read().split(b"\0")
        except (OSError, ValueError):
            continue
        addr = next((e[11:].decode() for e in env if e.startswith(b"STUBS_ADDR=")), "127.0.0.1")
        if d.isdigit() and int(d) != os.getpid() and any(a.endswith(b"stubs/server.py") for a in args) \
                and not any(a.startswith(b"--") for a in args) and addr == ADDR:
            pids.append(int(d))
    for pid in pids:
        try:
            os.kill(pid, signal.SIGTERM)
        except OSError:
            pass
    for _ in range(50):
        if not any(os.path.exists("/proc/%d" % pid) for pid in pids):
            break
        time.sleep(0.1)


def running_and_current():
    """True when the instance in the pid file serves this checkout and started after its files last changed."""
    try:
        pid, root = open(PIDFILE).read().split()
        started = os.path.getmtime(PIDFILE)
        files = [os.path.join(d, f) for d, _, fs in os.walk(STUBS) for f in fs] + [os.path.join(OUT, "ca.pem")]
        return (root == STUBS and b"server.py" in open("/proc/%s/cmdline" % pid, "rb").read()
                and max(map(os.path.getmtime, files)) < started)
    except (OSError, ValueError):
        return False


def background():
    make_certs()
    if running_and_current():
        print("stub server already running")
        return
    stop()
    log = open(os.path.join(OUT, "server.log"), "ab")
    proc = subprocess.Popen([sys.executable, os.path.abspath(__file__)], stdout=log, stderr=log,
                            stdin=subprocess.DEVNULL, start_new_session=True)
    with open(PIDFILE, "w") as f:
        f.write("%d %s\n" % (proc.pid, STUBS))
    for _ in range(100):
        if proc.poll() is not None:
            sys.exit("stub server exited (%s); see %s" % (proc.returncode, log.name))
        try:
            ctx = ssl.create_default_context(cafile=os.path.join(OUT, "ca.pem"))
            ctx.check_hostname = False  # reached by address here; the JVM checks the host names
            for conn in (HTTPConnection(ADDR, 80, timeout=2), HTTPSConnection(ADDR, 443, timeout=2, context=ctx)):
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
