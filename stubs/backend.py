#!/usr/bin/env python3
# Stand-in for the app's backend, which can't be had here: listens on the port of backend_url
# (strings.xml), takes the push-token registrations and prints each one.
import http.server

class Registrations(http.server.BaseHTTPRequestHandler):
    def do_POST(self):
        print(self.path, self.rfile.read(int(self.headers["Content-Length"])).decode(), flush=True)
        self.send_response(204)
        self.end_headers()

http.server.HTTPServer(("localhost", 8787), Registrations).serve_forever()
