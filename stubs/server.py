#!/usr/bin/env python3
"""Stand-in for the app's REST service (base path /api/), used to run and test the app here.

This is NOT the real service. It is a small in-memory server, written from the app's Retrofit
interface (api/ApiService.java) and models, using only the Python 3 standard library. State is
loaded from a seed file (stubs/seed.json by default) at start and lives in memory only.

Usage: python3 stubs/server.py [--port N] [--seed PATH]
  --port 0 picks a free port. Binds 127.0.0.1 only. Prints "READY http://127.0.0.1:<port>/api/"
  once listening. Set STUB_VERBOSE=1 to log every request on stderr.
"""
import argparse, base64, binascii, copy, io, json, math, os, re, secrets, signal, struct
import sys, threading, time, wave, zlib
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

DATE_FMT = "%Y-%m-%dT%H:%M:%S%z"  # Java: yyyy-MM-dd'T'HH:mm:ssZ, e.g. 2026-12-10T14:03:00+0000
DEFAULT_LIMIT = 25
VERBOSE = os.environ.get("STUB_VERBOSE") == "1"


class HttpError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


def parse_date(s):
    return datetime.strptime(s, DATE_FMT)


def fmt_date(ts):
    return datetime.fromtimestamp(ts, timezone.utc).strftime(DATE_FMT)


def now_date():
    return fmt_date(time.time())


def make_png(rgb, size=64):
    """A size x size PNG of one colour, built with zlib + struct."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    row = b"\x00" + bytes(rgb) * size
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * size)) + chunk(b"IEND", b""))


def make_wav(seconds, freq=440.0, rate=8000):
    """A 16-bit 8 kHz mono sine tone."""
    frames = b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * freq * i / rate)))
                      for i in range(int(seconds * rate)))
    buf = io.BytesIO()
    with wave.open(buf, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(rate)
        w.writeframes(frames)
    return buf.getvalue()


def sniff_type(data):
    if data.startswith(b"\x89PNG\r\n\x1a\n"):
        return "image/png"
    if data.startswith(b"\xff\xd8\xff"):
        return "image/jpeg"
    return "application/octet-stream"


class State:
    """Everything the server knows, loaded from the seed. Guarded by one lock."""

    def __init__(self, seed):
        self.lock = threading.RLock()
        self.account = seed["account"]
        self.numbers = seed["rennotec_numbers"]
        self.permissions = seed["user_permissions"]
        self.boxes = seed["voicemail_boxes"]
        self.voicemails = seed["voicemails"]
        self.calls = seed["calls"]
        self.blocked = seed["blocked_numbers"]
        self.registrations = []
        self.tokens = set()
        self.blobs = {}    # attachment id -> bytes
        self.threads = {}  # conversation id -> {"rennotec_number", "contact_number", "messages"}
        for t in seed["threads"]:
            rn, cn = t["rennotec_number"], t["contact_number"]
            msgs = []
            for m in t["messages"]:
                created = m["created_at"]
                micro = float(m.get("created_at_micro_seconds", parse_date(created).timestamp() * 1e6))
                atts = []
                for a in m.get("attachments") or []:
                    c = a["png_color"].lstrip("#")
                    self.blobs[a["id"]] = make_png(bytes.fromhex(c))
                    atts.append({"id": a["id"], "file_type": "image"})
                msgs.append(self.message(m["id"], rn, cn, m["message_direction"], m.get("body", ""),
                                         micro, created, m.get("read", True), atts))
            if not msgs:
                raise ValueError("seed thread %s-%s has no messages" % (rn, cn))
            self.threads[rn + "-" + cn] = {"rennotec_number": rn, "contact_number": cn, "messages": msgs}

    def message(self, mid, rn, cn, direction, body, micro, created, read, atts):
        outgoing = direction == "outgoing"
        return {"id": mid, "body": body, "read": True if outgoing else bool(read),
                "created_at_micro_seconds": micro,
                "user_email": self.account["email"] if outgoing else None,
                "rennotec_number": rn, "contact_number": cn, "message_direction": direction,
                "created_at": created, "updated_at": created, "attachments": atts or None}

    # --- helpers ---------------------------------------------------------------------------
    def thread_json(self, cid):
        t = self.threads[cid]
        last = max(t["messages"], key=lambda m: m["created_at_micro_seconds"])
        return {"conversation_id": cid, "contact_number": t["contact_number"],
                "rennotec_number": t["rennotec_number"], "last_message_at": last["created_at"],
                "last_message": last, "last_message_has_attachment": bool(last["attachments"])}

    def thread(self, cid):
        if cid not in self.threads:
            raise HttpError(404, "thread not found")
        return self.threads[cid]

    def voicemail(self, vid):
        for v in self.voicemails:
            if str(v["id"]) == vid:
                return v
        raise HttpError(404, "voicemail not found")

    def next_micro(self):
        """Now in micro-seconds, strictly after every stored message."""
        latest = max((m["created_at_micro_seconds"] for t in self.threads.values()
                      for m in t["messages"]), default=0.0)
        return float(max(time.time_ns() // 1000, int(latest) + 1))


def paging(query):
    try:
        limit = int(query.get("limit") or 0) or DEFAULT_LIMIT
        offset = int(query.get("offset") or 0)
    except ValueError:
        raise HttpError(400, "limit and offset must be integers")
    if limit < 0 or offset < 0:
        raise HttpError(400, "limit and offset must not be negative")
    return limit, offset


def page(items, query):
    limit, offset = paging(query)
    chunk = items[offset:offset + limit]
    return chunk, {"limit": limit, "offset": offset, "count": len(chunk), "total": len(items),
                   "timestamp": int(time.time())}


def micro_param(query, name):
    raw = query.get(name)
    if raw in (None, ""):
        return None
    try:
        return float(raw)
    except ValueError:
        raise HttpError(400, "%s must be a number" % name)


def body_object(body):
    if not isinstance(body, dict):
        raise HttpError(400, "a JSON object body is required")
    return body


# --- endpoint handlers: fn(state, req) -> (status, payload) ------------------------------------
# req has .query (dict of first values), .body (parsed JSON or None), .args (path groups),
# .host, .token. payload is a JSON-able value, None (no body) or (bytes, content_type).

def request_token(st, req):
    b = body_object(req.body)
    email, password = b.get("email"), b.get("password")
    acct = st.account
    if not isinstance(email, str) or email.strip().lower() != acct["email"].lower() \
            or password != acct["password"]:
        raise HttpError(401, "wrong email or password")
    token = secrets.token_hex(20)
    st.tokens.add(token)
    return 200, {"token": token, "first_name": acct["first_name"], "last_name": acct["last_name"],
                 "company_name": acct["company_name"]}


def logout(st, req):
    st.tokens.discard(req.token)
    return 200, {"status": "logged out"}


def list_numbers(st, req):
    return 200, {"rennotec_numbers": st.numbers}


def permissions(st, req):
    return 200, {"user_permissions": st.permissions}


def list_threads(st, req):
    since = micro_param(req.query, "since")
    items = [st.thread_json(cid) for cid in st.threads]
    if since:
        items = [t for t in items if t["last_message"]["created_at_micro_seconds"] > since]
    items.sort(key=lambda t: t["last_message"]["created_at_micro_seconds"], reverse=True)
    chunk, pagination = page(items, req.query)
    return 200, {"threads": chunk, "pagination": pagination}


def get_thread(st, req):
    msgs = sorted(st.thread(req.args[0])["messages"],
                  key=lambda m: m["created_at_micro_seconds"], reverse=True)
    chunk, pagination = page(msgs, req.query)
    # A page is the newest messages after skipping offset of them, listed oldest first (the app
    # adds them to its list in order and takes the last as the newest).
    return 200, {"pagination": pagination, "messages": chunk[::-1]}


def send_message(st, req):
    cid = req.args[0]
    b = body_object(req.body)
    m = re.fullmatch(r"(\d+)-(\+?\d+)", cid)
    if not m:
        raise HttpError(400, "thread id must be <rennotec_number>-<contact_number>")
    rn, cn = m.groups()
    if not any(n["number"] == rn and n["text_messaged_enabled"] for n in st.numbers):
        raise HttpError(400, "%s is not a text-enabled number of this account" % rn)
    text = b.get("message_body")
    if text is not None and not isinstance(text, str):
        raise HttpError(400, "message_body must be a string")
    raw_atts = b.get("attachments") or []
    if not isinstance(raw_atts, list):
        raise HttpError(400, "attachments must be a list")
    blobs = []
    for a in raw_atts:
        data = a.get("attachment") if isinstance(a, dict) else None
        if not isinstance(data, str):
            raise HttpError(400, "each attachment needs a base64 'attachment' string")
        try:
            blobs.append(base64.b64decode("".join(data.split()), validate=True))
        except (binascii.Error, ValueError):
            raise HttpError(400, "attachment is not valid base64")
        if not blobs[-1]:
            raise HttpError(400, "attachment is empty")
    if not text and not blobs:
        raise HttpError(400, "message_body or attachments required")
    atts = []
    for data in blobs:
        aid = "att-" + secrets.token_hex(6)
        st.blobs[aid] = data
        atts.append({"id": aid, "file_type": "image"})
    micro = st.next_micro()
    msg = st.message("msg-" + secrets.token_hex(6), rn, cn, "outgoing", text or "", micro,
                     fmt_date(micro / 1e6), True, atts)
    t = st.threads.setdefault(cid, {"rennotec_number": rn, "contact_number": cn, "messages": []})
    t["messages"].append(msg)
    return 200, {"conversation_id": cid, "contact_number": cn, "rennotec_number": rn,
                 "messages": [msg],
                 "pagination": {"limit": DEFAULT_LIMIT, "offset": 0, "count": 1,
                                "total": len(t["messages"]), "timestamp": int(time.time())}}


def delete_thread(st, req):
    t = st.thread(req.args[0])
    for m in t["messages"]:
        for a in m["attachments"] or []:
            st.blobs.pop(a["id"], None)
    del st.threads[req.args[0]]
    return 204, None


def mark_thread_read(st, req):
    t = st.thread(req.args[0])
    upto = micro_param(req.query, "last_seen_created_at_micro_seconds")
    changed = 0
    for m in t["messages"]:
        if m["message_direction"] == "incoming" and not m["read"] and \
                (upto is None or m["created_at_micro_seconds"] <= upto):
            m["read"] = True
            m["updated_at"] = now_date()
            changed += 1
    return 200, {"updated": changed}


def attachment(st, req):
    mid, aid = req.args
    for t in st.threads.values():
        for m in t["messages"]:
            if m["id"] == mid and any(a["id"] == aid for a in m["attachments"] or []):
                data = st.blobs[aid]
                return 200, (data, sniff_type(data))
    raise HttpError(404, "attachment not found")


def list_boxes(st, req):
    return 200, {"voicemail_boxes": [
        {"id": b["id"], "message_count": sum(v["vm_box_id"] == b["id"] for v in st.voicemails),
         "message_limit": b["message_limit"], "description": b["description"]} for b in st.boxes]}


def list_voicemails(st, req):
    return 200, {"voicemails": sorted(st.voicemails, key=lambda v: parse_date(v["created"]),
                                      reverse=True)}


def audio_url(st, req):
    v = st.voicemail(req.args[0])
    return 200, {"url": "http://%s/api/android/voicemails/%s/audio" % (req.host, v["id"])}


def audio(st, req):
    v = st.voicemail(req.args[0])
    return 200, (make_wav(min(int(v["duration"]), 3)), "audio/wav")


def set_voicemail_read(st, req):
    v = st.voicemail(req.args[0])
    v["message_read"] = req.args[1] == "read"
    return 200, {"id": v["id"], "message_read": v["message_read"]}


def delete_voicemail(st, req):
    st.voicemails.remove(st.voicemail(req.args[0]))
    return 204, None


def register_push(st, req):
    b = body_object(req.body)
    if not isinstance(b.get("device_token"), str) or not b["device_token"]:
        raise HttpError(400, "device_token required")
    reg = {k: b.get(k) for k in ("device_uuid", "device_token", "device_name")}
    reg["registered_at"] = now_date()
    if reg["device_uuid"] is not None:  # one registration per device
        st.registrations = [r for r in st.registrations if r["device_uuid"] != reg["device_uuid"]]
    st.registrations.append(reg)
    print("push registration %s" % json.dumps(reg), flush=True)
    return 200, {"registered": True}


def call_history(st, req):
    return 200, {"calls": sorted(st.calls, key=lambda c: parse_date(c["date"]), reverse=True)}


def outbound_call(st, req):
    b = body_object(req.body)
    did = next((n for n in st.numbers if n["voice_enabled"] and
                type(b.get("did_id")) is int and n["id"] == b["did_id"]), None)
    if did is None:
        raise HttpError(400, "did_id is not a voice-enabled number of this account")
    caller_id, outbound = b.get("inbound_caller_id"), b.get("outbound_number")
    if not (isinstance(caller_id, str) and caller_id.strip()
            and isinstance(outbound, str) and outbound.strip()):
        raise HttpError(400, "inbound_caller_id and outbound_number are required")
    st.calls.append({"id": max((c["id"] for c in st.calls), default=400) + 1, "type": "outbound",
                     "duration": 0, "date": now_date(), "caller_cname": None,
                     "caller_number": did["number"], "called_number": outbound,
                     "call_result": None, "number_dialed": did["number"]})
    return 200, {"number_to_dial": did["number"]}


def list_blocked(st, req):
    since = req.query.get("since")
    items = st.blocked
    if since:
        try:
            # A "+" in the offset may arrive as a space if the client did not escape it.
            cut = parse_date(since.replace(" ", "+"))
        except ValueError:
            raise HttpError(400, "since must look like 2026-12-10T14:03:00+0000")
        items = [b for b in items if parse_date(b["updated_at"]) > cut]
    return 200, {"blocked_numbers": items}


def block_number(st, req):
    number = body_object(req.body).get("number")
    if not isinstance(number, str) or not number.strip():
        raise HttpError(400, "number required")
    number = number.strip()
    entry = next((b for b in st.blocked if b["number"] == number), None)
    if entry is None:
        entry = {"id": "bn-" + secrets.token_hex(4), "number": number, "enabled": True,
                 "created_at": now_date(), "updated_at": now_date()}
        st.blocked.append(entry)
    elif not entry["enabled"]:
        entry.update(enabled=True, updated_at=now_date())
    return 200, entry


def unblock_number(st, req):
    number = body_object(req.body).get("number")
    if not isinstance(number, str) or not number.strip():
        raise HttpError(400, "number required")
    entry = next((b for b in st.blocked if b["number"] == number.strip() and b["enabled"]), None)
    if entry is None:
        raise HttpError(404, "number is not blocked")
    entry.update(enabled=False, updated_at=now_date())
    return 200, [entry]


THREAD = r"android/messages/text/thread/([^/]+)"
VM = r"android/voicemails/(\d+)"
ROUTES = [  # (method, path regex relative to /api/, handler, needs token)
    ("POST", r"auth/requestToken", request_token, False),
    ("GET", r"auth/logout", logout, True),
    ("GET", r"android/account/rennotec-numbers", list_numbers, True),
    ("GET", r"android/account/user/permissions", permissions, True),
    ("GET", r"android/messages/text/threads", list_threads, True),
    ("GET", THREAD, get_thread, True),
    ("POST", THREAD, send_message, True),
    ("DELETE", THREAD, delete_thread, True),
    ("POST", THREAD + r"/read", mark_thread_read, True),
    ("GET", r"android/messages/text/message/([^/]+)/attachment/([^/]+)", attachment, True),
    ("GET", r"android/voicemail/boxes", list_boxes, True),
    ("GET", r"android/voicemails", list_voicemails, True),
    ("GET", VM + r"/audio-url", audio_url, True),
    ("GET", VM + r"/audio", audio, True),
    ("PUT", VM + r"/(read|unread)", set_voicemail_read, True),
    ("PATCH", VM + r"/(read|unread)", set_voicemail_read, True),
    ("DELETE", VM, delete_voicemail, True),
    ("POST", r"android/device/push/registration", register_push, True),
    ("GET", r"android/call-history", call_history, True),
    ("POST", r"android/outbound-call/create", outbound_call, True),
    ("GET", r"android/account/blocked-numbers", list_blocked, True),
    ("POST", r"android/account/blocked-numbers", block_number, True),
    ("DELETE", r"android/account/blocked-numbers", unblock_number, True),
]


class Request:
    pass


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "RennotecStub/1.0"
    state = None  # set in main()

    def log_message(self, fmt, *args):
        if VERBOSE:
            sys.stderr.write("%s - %s\n" % (self.address_string(), fmt % args))

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def send(self, status, payload):
        if isinstance(payload, tuple):
            data, ctype = payload
        elif payload is None:
            data, ctype = b"", None
        else:
            data = json.dumps(payload, ensure_ascii=False).encode("utf-8")
            ctype = "application/json; charset=UTF-8"
        self.send_response(status)
        if ctype:
            self.send_header("Content-Type", ctype)
        if status != 204:
            self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if status != 204:
            self.wfile.write(data)

    def dispatch(self):
        try:
            raw = self.read_body()
            url = urlsplit(self.path)
            if not url.path.startswith("/api/"):
                raise HttpError(404, "not found")
            path = unquote(url.path[len("/api/"):]).rstrip("/")
            matches = [(r, re.fullmatch(r[1], path)) for r in ROUTES]
            matches = [(r, m) for r, m in matches if m]
            if not matches:
                raise HttpError(404, "not found")
            hit = next(((r, m) for r, m in matches if r[0] == self.command), None)
            if hit is None:
                raise HttpError(405, "method not allowed")
            (_, _, fn, needs_token), m = hit
            req = Request()
            req.args = m.groups()
            req.query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
            req.host = self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_address[1]
            req.token = self.headers.get("x-api-token")
            req.body = None
            with self.state.lock:
                if needs_token and req.token not in self.state.tokens:
                    raise HttpError(401, "missing or invalid x-api-token")
                if raw.strip():
                    try:
                        req.body = json.loads(raw.decode("utf-8"))
                    except (UnicodeDecodeError, ValueError):
                        raise HttpError(400, "malformed JSON body")
                status, payload = fn(self.state, req)
                if not isinstance(payload, tuple):  # snapshot before the lock is released
                    payload = copy.deepcopy(payload)
            self.send(status, payload)
        except HttpError as e:
            self.send(e.status, {"error": e.message, "status": e.status})
        except ConnectionError:  # the client went away; nothing to answer
            pass
        except Exception as e:  # keep serving; report as 500
            if VERBOSE:
                import traceback
                traceback.print_exc()
            self.send(500, {"error": "internal error: %s" % e, "status": 500})

    do_GET = do_POST = do_PUT = do_PATCH = do_DELETE = dispatch


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description="Stand-in REST server for the app (not the real one).")
    ap.add_argument("--port", type=int, default=8089)
    ap.add_argument("--seed", default=os.path.join(here, "seed.json"))
    args = ap.parse_args()
    with open(args.seed, encoding="utf-8") as f:
        Handler.state = State(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)  # daemon threads by default

    def stop(signum, frame):
        threading.Thread(target=server.shutdown, daemon=True).start()
    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    print("READY http://127.0.0.1:%d/api/" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
