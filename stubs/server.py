#!/usr/bin/env python3
"""Stand-in for the app's server and for the URL shortener, for runs and tests here.

The app's URLs stay as written: the JVM's proxy settings point at this server on 127.0.0.1.
Plain requests are answered by path, whatever the host. A CONNECT (for the shortener's and the
backend's https addresses) is answered by ending TLS with a certificate for www.googleapis.com and
backend-server.example, made on first start under the state folder, with a JKS trust store for
javax.net.ssl.trustStore beside it. Like the real server, it takes a login's password over https only.
State lives in memory: hospitals, staff users and seeded items come from data.json, then what
the app posts; closing an item leaves it out of the lists.

Usage: server.py PORT STATE_DIR   (prints "ready" once it listens)
"""
import json
import os
import ssl
import string
import subprocess
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
SHORT_HOST = "http://goo.gl/"
LOCK = threading.Lock()


class Store:
    def __init__(self, data):
        self.hospitals = data["hospitals"]
        self.users = data["users"]
        self.items = {}
        self.next_id = 1
        for kind in ("news", "needs", "bloods"):
            self.items[kind] = []
            for item in data[kind]:
                self.add(kind, dict(item))
        self.short = {}

    def add(self, kind, item):
        item["id"] = self.next_id
        item["open"] = True
        self.next_id += 1
        self.items[kind].append(item)
        return item

    def open_items(self, kind, fields):
        return [{f: i[f] for f in fields} for i in self.items[kind] if i["open"]]

    def close(self, kind, item_id):
        for i in self.items[kind]:
            if str(i["id"]) == item_id and i["open"]:
                i["open"] = False
                return True
        return False

    def user(self, uid):
        return next((u for u in self.users if str(u["uid"]) == uid), None)

    def shorten(self, long_url):
        if long_url not in self.short:
            n, code = len(self.short) + 1, ""
            digits = string.digits + string.ascii_letters
            while n:
                n, r = divmod(n, len(digits))
                code = digits[r] + code
            self.short[long_url] = code
        return SHORT_HOST + self.short[long_url]


def failed(msg):
    return {"success": 0, "error": 1, "error_msg": msg}


def backend(store, name, form, secure):
    """One backend call by its name under /ci/index.php/share/."""
    get = lambda key: form.get(key, [""])[0]
    if name == "Get_news":
        return {"success": 1, "data": store.open_items("news", ("id", "news"))}
    if name in ("Get_erdata_updated", "Get_erblood_updated"):
        kind = "needs" if name == "Get_erdata_updated" else "bloods"
        return {"success": 1, "data": store.open_items(kind, ("id", "msg", "phone_no", "Hospital"))}
    if name == "Get_hospitals":
        return {"success": 1, "hospitals": store.hospitals}
    if name == "getUserByEmailAndPassword":
        if not secure:
            return failed("Login needs https")
        for u in store.users:
            if u["username"] == get("username") and u["password"] == get("password"):
                return {"success": 1, "uid": u["uid"], "type": u["hospital"]}
        return failed("Incorrect username or password!")
    if name in ("add_news_updated", "add_needs_updated", "add_bloods"):
        if store.user(get("user_id")) is None:
            return failed("Unknown user")
        if name == "add_news_updated":
            item = store.add("news", {"news": get("news_text")})
        else:
            kind, text = ("needs", "needs_text") if name == "add_needs_updated" else ("bloods", "bloods_text")
            item = store.add(kind, {"msg": get(text), "phone_no": get("phone"),
                                    "Hospital": int(get("hospital_id") or 0)})
        return {"success": 1, "id": item["id"]}
    if name in ("update_news_updated", "update_needs_updated", "update_bloods_updated"):
        kind = name[len("update_"):-len("_updated")]
        if kind != "news" and store.user(get("userid")) is None:
            return failed("Unknown user")
        return {"success": 1} if store.close(kind, get("id")) else failed("No such open item")
    return None


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body=None, headers=()):
        data = json.dumps(body, ensure_ascii=False).encode("utf-8") if body is not None else b""
        self.send_response(code)
        for k, v in headers:
            self.send_header(k, v)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n).decode("utf-8") if n else ""

    def route(self, method):
        url = urlsplit(self.path)
        path = url.path
        text = self.body() if method == "POST" else ""
        store = self.server.store
        with LOCK:
            if path == "/urlshortener/v1/url" and method == "POST":
                try:
                    long_url = json.loads(text)["longUrl"]
                except (ValueError, KeyError, TypeError):
                    return self.reply(400, {"error": {"code": 400, "message": "longUrl missing"}})
                if not long_url:
                    return self.reply(400, {"error": {"code": 400, "message": "longUrl empty"}})
                return self.reply(200, {"kind": "urlshortener#url", "id": store.shorten(long_url),
                                        "longUrl": long_url})
            prefix = "/ci/index.php/share/"
            if path.startswith(prefix):
                form = parse_qs(url.query)
                form.update(parse_qs(text))
                answer = backend(store, path[len(prefix):].strip("/"), form,
                                 isinstance(self.connection, ssl.SSLSocket))
                if answer is not None:
                    return self.reply(200, answer)
            code = path.strip("/")
            for long_url, short in store.short.items():
                if short == code:
                    return self.reply(301, None, [("Location", long_url)])
        self.reply(404, {"success": 0, "error": 1, "error_msg": "Not found: " + path})

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_CONNECT(self):
        self.send_response(200, "Connection established")
        self.end_headers()
        conn = self.server.tls.wrap_socket(self.connection, server_side=True)
        self.connection = conn
        self.rfile = conn.makefile("rb")
        self.wfile = conn.makefile("wb", buffering=0)
        self.close_connection = False

    def log_message(self, fmt, *args):
        sys.stderr.write("stub: " + (fmt % args) + "\n")


def tls_context(state):
    os.makedirs(state, exist_ok=True)
    key, cert, trust, made = (os.path.join(state, n)
                              for n in ("key.pem", "cert.pem", "truststore.jks", "hosts.txt"))
    san = "subjectAltName=DNS:www.googleapis.com,DNS:backend-server.example"
    # A state folder whose certificate was made for other hosts gets a new one.
    if not os.path.exists(made) or open(made).read() != san:
        if os.path.exists(trust):
            os.remove(trust)
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", key,
                        "-out", cert, "-days", "3650", "-subj", "/CN=www.googleapis.com",
                        "-addext", san],
                       check=True, capture_output=True)
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "stub", "-file", cert,
                        "-keystore", trust, "-storepass", "changeit", "-storetype", "JKS"],
                       check=True, capture_output=True)
        with open(made, "w") as f:
            f.write(san)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    return ctx


def main():
    port, state = int(sys.argv[1]), sys.argv[2]
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    server.tls = tls_context(state)
    with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
        server.store = Store(json.load(f))
    print("ready", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
