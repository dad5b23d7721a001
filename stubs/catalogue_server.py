#!/usr/bin/env python3
"""Stand-in for the app catalogue server, which can't be had here. It serves one folder on
127.0.0.1: GET /androidtv/apps.php lists the folder's .apk files as JSON (name, apk URL, size in
MB), GET /androidtv/<file>.apk sends a file and GET /androidtv/icon/<word>.png the folder's
<word>.png; anything else is 404.
Usage: python3 stubs/catalogue_server.py FOLDER [PORT]"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import quote, unquote

folder = sys.argv[1]
port = int(sys.argv[2]) if len(sys.argv) > 2 else 8080


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        path = unquote(self.path.split("?")[0])
        if path == "/androidtv/apps.php":
            base = f"http://{self.headers['Host']}/androidtv/"
            apps = [{"name": name[:-len(".apk")], "apk": base + quote(name),
                     "size": f"{os.path.getsize(os.path.join(folder, name)) / 1048576:.1f}"}
                    for name in sorted(os.listdir(folder)) if name.endswith(".apk")]
            self.send(200, "application/json", json.dumps(apps).encode())
            return
        directory, name = os.path.split(path)
        content_type = {("/androidtv", ".apk"): "application/vnd.android.package-archive",
                        ("/androidtv/icon", ".png"): "image/png"}.get((directory, os.path.splitext(name)[1]))
        file = os.path.join(folder, name)
        if content_type and os.path.isfile(file):
            with open(file, "rb") as f:
                self.send(200, content_type, f.read())
        else:
            self.send(404, "text/plain", b"not found")

    def send(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


print(f"Serving {folder} at http://127.0.0.1:{port}/", flush=True)
ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
