#!/usr/bin/env python3
"""Stand-in for Lata's backend, for running and testing the app on this machine.

Serves the backend contract that the app's ApiClient follows on 127.0.0.1:8787 (another port as the
first argument) until stopped: python3 stubs/lata_server.py [port]

Users, chats and each user's daily quota are really stored and counted, in memory only, so all is
gone when it stops. It is not the real backend: there is no language model and no image model. The
assistant's reply is a plain text made from the request's messages (it quotes the last user message
and counts the messages), and the image is a small solid-colour PNG whose colour comes from the
prompt. Passwords are kept as given, with no hashing.
"""
import base64
import hashlib
import json
import struct
import sys
import threading
import time
import zlib
from datetime import date, datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

LIMIT = 50
QUOTA_TYPES = ("chats", "images")
users = {}   # username -> {"password", "createdAt"}
chats = {}   # username -> {chat id -> {"id", "title", "messages", "createdAt", "updatedAt"}}
quota = {}   # (username, day) -> {"chats": n, "images": n}
lock = threading.Lock()


def now_ms():
    return int(time.time() * 1000)


def user_json(name):
    return {"username": name, "nickname": None, "loginTime": now_ms(), "createdAt": users[name]["createdAt"]}


def quota_info(name):
    day = date.today().isoformat()
    stats = quota.setdefault((name, day), dict.fromkeys(QUOTA_TYPES, 0))
    used = sum(stats.values())
    return {"date": day, "stats": dict(stats), "used": used, "limit": LIMIT, "remaining": max(LIMIT - used, 0)}


def reply_text(messages):
    last = next((m.get("content", "") for m in reversed(messages) if m.get("role") == "user"), "")
    return f"你说：“{last}”。这段对话共有 {len(messages)} 条消息。"


def solid_png(prompt, size=16):
    red, green, blue = hashlib.sha256(prompt.encode()).digest()[:3]
    rows = b"".join(b"\0" + bytes((red, green, blue)) * size for _ in range(size))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    header = struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0)
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b"")


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *args):
        pass

    def send_json(self, code, body):
        data = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def refuse(self, code, message):
        self.send_json(code, {"error": {"message": message}})

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_DELETE(self):
        self.route("DELETE")

    def route(self, method):
        url = urlparse(self.path)
        path = unquote(url.path.strip("/"))
        name = parse_qs(url.query).get("username", [""])[0]
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        if path in ("api/auth/login", "api/auth/register"):
            return self.auth(path.endswith("register"), body.get("username", ""), body.get("password", ""))
        token = self.headers.get("Authorization", "").removeprefix("Bearer ")
        if token not in users:
            return self.refuse(401, "未登录或用户不存在")
        with lock:
            mine = chats.setdefault(body.get("username", name), {})
            if (method, path) == ("GET", "api/chats"):
                return self.send_json(200, [
                    {"id": c["id"], "title": c["title"], "createdAt": c["createdAt"],
                     "messageCount": len(c["messages"]), "updatedAt": c["updatedAt"]} for c in mine.values()])
            if path.startswith("api/chats/"):
                chat_id = path.removeprefix("api/chats/")
                if method == "DELETE":
                    mine.pop(chat_id, None)
                    return self.send_json(200, {"ok": True})
                return self.send_json(200, mine[chat_id]) if chat_id in mine else self.refuse(404, "对话不存在")
            if path == "api/chats":
                old = mine.get(body["id"], {})
                mine[body["id"]] = {"id": body["id"], "title": body["title"], "messages": body["messages"],
                                    "createdAt": old.get("createdAt", datetime.now().isoformat(timespec="seconds")),
                                    "updatedAt": now_ms()}
                return self.send_json(200, {"ok": True})
            if path == "api/quota":
                return self.send_json(200, quota_info(name))
            if path == "api/quota/increment":
                if body.get("type") not in QUOTA_TYPES:
                    return self.send_json(400, {"error": f"未知的额度类型：{body.get('type')}"})
                info = quota_info(body["username"])
                quota[(body["username"], info["date"])][body["type"]] += 1
                info = quota_info(body["username"])
                return self.send_json(200, {"stats": info["stats"], "used": info["used"], "remaining": info["remaining"]})
        if path == "api/chat":
            reply = reply_text(body.get("messages", []))
            return self.send_json(200, {"choices": [{"message": {"role": "assistant", "content": reply}}]})
        if path == "api/chat/stream":
            return self.stream(reply_text(body.get("messages", [])))
        if path == "api/image":
            prompt = body.get("prompt", "").strip()
            if not prompt:
                return self.send_json(200, {"base_resp": {"status_code": 1, "status_msg": "提示词不能为空"}})
            image = base64.b64encode(solid_png(prompt)).decode()
            return self.send_json(200, {"data": {"image_base64": [image]},
                                        "base_resp": {"status_code": 0, "status_msg": "success"}})
        self.refuse(404, f"没有这个接口：{method} /{path}")

    def auth(self, register, name, password):
        with lock:
            if register and name in users:
                return self.send_json(409, {"ok": False, "error": "用户名已存在"})
            if register:
                users[name] = {"password": password, "createdAt": now_ms()}
            elif users.get(name, {}).get("password") != password:
                return self.send_json(401, {"ok": False, "error": "用户名或密码错误"})
            self.send_json(200, {"ok": True, "user": user_json(name)})

    def stream(self, reply):
        """Sends the reply as server-sent events, a few characters a piece, 0.3 s apart."""
        self.send_response(200)
        self.send_header("Content-Type", "text/event-stream; charset=utf-8")
        self.send_header("Connection", "close")
        self.end_headers()
        self.close_connection = True
        pieces = [reply[i:i + 4] for i in range(0, len(reply), 4)]
        try:
            for piece in pieces:
                chunk = {"choices": [{"delta": {"content": piece}}]}
                self.wfile.write(f"data: {json.dumps(chunk, ensure_ascii=False)}\n\n".encode())
                self.wfile.flush()
                time.sleep(0.3)
            self.wfile.write(b"data: [DONE]\n\n")
        except (BrokenPipeError, ConnectionResetError):
            pass  # the app stopped the reply


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8787
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
