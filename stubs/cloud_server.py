#!/usr/bin/env python3
"""Stand-in for the cloud server (OTSCloudServerIP) that tells the phone its public address.

Answers each HTTP GET with the address that the request came from, as plain text.
Usage: cloud_server.py [port]   (default 18080, on 127.0.0.1)
"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        body = self.client_address[0].encode()
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


port = int(sys.argv[1]) if len(sys.argv) > 1 else 18080
HTTPServer(("127.0.0.1", port), Handler).serve_forever()
