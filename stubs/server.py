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
import base64, hashlib, hmac, html, io, json, math, os, re, signal, ssl, struct, subprocess, sys, threading, time, wave, zlib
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
    if all(os.path.exists(p(n)) for n in ("ca.pem", "server.pem", "server.key", "truststore.p12")) \
            and os.path.getmtime(p("server.pem")) > os.path.getmtime(os.path.join(STUBS, "hosts")):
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
    # An integer frequency repeats every second, so a second is built once and repeated.
    second = b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * freq * i / rate))) for i in range(rate))
    frames = (second * (int(seconds) + 1))[:2 * int(rate * seconds)]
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
    if not b:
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


# ---- config.example/welfare/: the welfare page (tab4_link_1 of welfare.json). Its script calls the app's
# JS bridges: FangTangBridge.openRead(meta), unlockItem(title, content, subtitle); StaticBridge.appInfo().

@route(r"config\.example", r"/welfare/(index\.html)?")
def welfare_page(req, m):
    rows = "".join(
        '<li><b>%s</b> %s <button onclick=\'FangTangBridge.openRead(%s)\'>阅读</button> '
        '<button onclick=\'FangTangBridge.unlockItem(%s, %s, %s)\'>解锁</button></li>'
        % (html.escape(s["title"]), html.escape(s["author"]),
           html.escape(json.dumps(json.dumps({"url": "https://api.example/api/books/%d" % s["id"], "title": s["title"],
                                              "cover": s["coverUrl"], "author": s["author"]}, ensure_ascii=False))),
           *(html.escape(json.dumps(s[k], ensure_ascii=False)) for k in ("title", "description", "author")))
        for s in map(summary, books("api.example")) if s["type"] == "reading")
    page = ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>福利</title></head><body>'
            '<p id="app"></p><ul>%s</ul><script>if (window.StaticBridge) document.getElementById("app")'
            '.textContent = StaticBridge.appInfo();</script></body></html>' % rows)
    return 200, "text/html; charset=utf-8", page.encode()


# ---- cdn.example: images made from their path, episode audio made from its id

@route(r"cdn\.example", r"/.+\.(png|jpg|jpeg|webp)")
def cdn_image(req, m):
    return 200, "image/png", png(req.path)


@route(r"cdn\.example", r"/audio/(\d+)\.wav")
def cdn_audio(req, m):
    b, p = part("api.example", int(m.group(1)))
    if not b:
        return 404, "text/plain", b"no audio"
    # A novel's chapter is narrated as a tone lasting 0.2 s a character, like the TTS stand-in.
    return 200, "audio/wav", wav(p[2] if b["type"] == "audio" else 0.2 * len(p[2]), 220 + 40 * (p[0] % 10))


# ---- speech.example: the TTS WebSocket (speech.config and SSML in, audio frames and turn.end out). A plain stand-in:
# its audio is a WAV tone whose length follows the text (0.2 s a char), not speech.

def ws_recv(f):
    """One client frame (masked) as (opcode, payload)."""
    b0, b1 = f.read(2)
    n = b1 & 127
    n = struct.unpack(">H", f.read(2))[0] if n == 126 else struct.unpack(">Q", f.read(8))[0] if n == 127 else n
    mask = f.read(4) if b1 & 128 else b"\0\0\0\0"
    return b0 & 15, bytes(c ^ mask[i % 4] for i, c in enumerate(f.read(n)))


def ws_send(f, opcode, data):
    n = len(data)
    f.write(bytes([128 | opcode]) + (bytes([n]) if n < 126 else struct.pack(">BH", 126, n) if n < 65536
                                     else struct.pack(">BQ", 127, n)) + data)
    f.flush()


@route(r"speech\.example", r"/tts/v1")
def tts_socket(req, m):
    key = req.headers.get("Sec-WebSocket-Key")
    if req.headers.get("Upgrade", "").lower() != "websocket" or not key:
        return json_error(426, "WebSocket only")
    accept = base64.b64encode(hashlib.sha1((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").encode()).digest()).decode()
    req.wfile.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                     "Sec-WebSocket-Accept: %s\r\n\r\n" % accept).encode())
    while True:
        op, data = ws_recv(req.rfile)
        if op == 8:  # close: answer it and end
            ws_send(req.wfile, 8, data[:2])
            return None
        head, _, body = data.decode("utf-8").partition("\r\n\r\n")
        if op != 1 or "Path:ssml" not in head:
            continue
        if not re.search(r"<voice name='[a-z]{2}-[A-Z]{2}-\w+Neural'>", body):  # no such voice: connection dropped
            return None
        text = re.sub(r"<[^>]*>", "", body)
        for k, v in (("&lt;", "<"), ("&gt;", ">"), ("&quot;", '"'), ("&#39;", "'"), ("&amp;", "&")):
            text = text.replace(k, v)
        rid = re.search(r"X-RequestId:(\w+)", head).group(1)
        audio = wav(0.2 * len(text.strip()), 330) if text.strip() else b""
        header = ("X-RequestId:%s\r\nContent-Type:audio/x-wav\r\nPath:audio\r\n" % rid).encode()
        for i in range(0, len(audio), 8192):
            ws_send(req.wfile, 2, struct.pack(">H", len(header)) + header + audio[i:i + 8192])
        ws_send(req.wfile, 1, ("X-RequestId:%s\r\nPath:turn.end\r\n\r\n{}" % rid).encode())

# ---- novel sites that ChapterParser scrapes (www.tushumi.cc, m.i275.com): the catalogue's novels as HTML pages in the
# structure its selectors read. A chapter is paged one clause a page, each page but the last linking "下一页"; as on
# such sites, the page's main block holds a recommendation sidebar ahead of the chapter's #content.

def novel(host, book_id):
    b = book("api.example", int(book_id))
    return b if b and b["type"] == "reading" else None


def html(body, title="", status=200):
    page = '<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head><body>%s</body></html>' % (title, body)
    return status, "text/html; charset=utf-8", page.encode()


def chapter_page(b, n, page, link):
    """Page `page` (from 1) of chapter n; `link(page)` is the URL of another page of it."""
    if not b or not 1 <= n <= len(parts(b)):
        return html("<p>没有这一章</p>", status=404)
    _, title, text = parts(b)[n - 1]
    clauses = re.findall(r"[^，。！？]+[，。！？]?", text)
    if not 1 <= page <= len(clauses):
        return html("<p>没有这一页</p>", status=404)
    more = '<a href="%s">下一页</a>' % link(page + 1) if page < len(clauses) else ""
    side = '<div class="side">热门推荐：%s</div>' % "、".join(o["title"] for o in books("api.example")[:3] if o["id"] != b["id"])
    return html('<main>%s<h1>%s</h1><div id="content"><p>%s</p></div><div class="page">%s</div></main>'
                % (side, title, clauses[page - 1], more), title)


@route(r"www\.tushumi\.cc", r"/info-(\d+)\.html")
def tushumi_info(req, m):
    b = novel(req.host, m.group(1))
    if not b:
        return html("<p>没有这本书</p>", status=404)
    return html('<h1>%s</h1><p class="intro">%s</p><a href="/shu/%s/">开始阅读</a>' % (b["title"], b["description"], m.group(1)), b["title"])


@route(r"www\.tushumi\.cc", r"/shu/(\d+)/")
def tushumi_toc(req, m):
    b = novel(req.host, m.group(1))
    if not b:
        return html("<p>没有这本书</p>", status=404)
    items = "".join('<dd><a href="/shu/%s/%d.html">%s</a></dd>' % (m.group(1), n, p[1]) for n, p in enumerate(parts(b), 1))
    return html('<h1>%s</h1><meta name="description" content="%s"><div id="list"><dl>%s</dl></div>' % (b["title"], b["description"], items), b["title"])


@route(r"www\.tushumi\.cc", r"/shu/(\d+)/(\d+)(?:_(\d+))?\.html")
def tushumi_chapter(req, m):
    book_id, n = m.group(1), int(m.group(2))
    return chapter_page(novel(req.host, book_id), n, int(m.group(3) or 1), lambda k: "/shu/%s/%d_%d.html" % (book_id, n, k))


@route(r"m\.i275\.com", r"/book/(\d+)\.html")
def i275_book(req, m):
    b = novel(req.host, m.group(1))
    if not b:
        return html("<p>没有这本书</p>", status=404)
    links = "".join('<a href="/play/%s/%d.html"><span class="text-sm">%d. %s</span></a>' % (m.group(1), p[0], n, p[1])
                    for n, p in enumerate(parts(b), 1))
    return html("<h1>%s</h1><div>%s</div>" % (b["title"], links), b["title"])


@route(r"m\.i275\.com", r"/play/(\d+)/(\d+)(?:_(\d+))?\.html")
def i275_chapter(req, m):
    b = novel(req.host, m.group(1))
    ids = [p[0] for p in parts(b)] if b else []
    chapter_id = int(m.group(2))
    n = ids.index(chapter_id) + 1 if chapter_id in ids else 0
    return chapter_page(b, n, int(m.group(3) or 1), lambda k: "/play/%s/%d_%d.html" % (m.group(1), chapter_id, k))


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
        if res is None:  # the handler took the socket over and is done with it
            self.close_connection = True
            return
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
