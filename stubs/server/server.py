# Stand-in for the app's own server, which can't be had: a small working replacement that answers
# the app's API calls from data.json, for every server key ("en", "si", "ta").
#
#   python3 stubs/server/server.py [--port N]     (port 8080 by default, 127.0.0.1 only)
#
# POST /<key>/api/<module>/ with a form body whose "cmd" field chooses the operation. Every answer is
# JSON with status 200: {"result": ...} or {"error": "<message>"}.
# GET /<key>/files/<name> serves a file from files/ beside this script.

import argparse
import json
import mimetypes
import os
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
FILES_DIR = os.path.realpath(os.path.join(HERE, "files"))

with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)


class ApiError(Exception):
    """Raised by a handler; its text is sent back as {"error": ...}."""


class Request:
    """One API call: its server key's data, the form fields and the base URL of that server.
    A handler puts answer fields besides "result" (such as search's "count") in extra."""

    def __init__(self, key, host, form):
        self.data = DATA["servers"][key]
        self.form = form
        self.base = "http://%s/%s/" % (host, key)
        self.extra = {}

    def field(self, name, default=None):
        return self.form.get(name, default)

    def int_field(self, name, default):
        try:
            return int(self.form.get(name, default))
        except ValueError:
            raise ApiError("Invalid %s" % name)

    def list_field(self, name):
        """A list sent as text such as "[3, 7]", given back as strings; None when not sent."""
        if not self.form.get(name):
            return None
        try:
            values = json.loads(self.form[name])
        except ValueError:
            raise ApiError("Invalid %s" % name)
        if not isinstance(values, list):
            raise ApiError("Invalid %s" % name)
        return [str(v) for v in values]

    def file_url(self, name):
        return self.base + "files/" + name


# ------------------------------------------------------------------------------------------------
# Documents

def size_text(size_bytes):
    if not size_bytes:
        return ""
    if size_bytes >= 1024 * 1024:
        return "%.1f MB" % (size_bytes / (1024 * 1024))
    return "%d KB" % round(size_bytes / 1024)


def category_by_id(req, category_id):
    for category in req.data["categories"]:
        if category["id"] == category_id:
            return category
    return None


def document_json(req, doc):
    """A document in the shape Document.loadAttributesFromJsonObject reads."""
    category = category_by_id(req, doc["category"])
    tags = [t for t in req.data["tags"] if t["id"] in doc["tags"]]
    url = req.file_url(doc["file"]) if doc["file"] else None
    return {
        "id": str(doc["id"]),
        "title": doc["title"],
        "description": doc["description"],
        "author": doc["author"],
        "copyright_holder": doc["copyright_holder"],
        "publish_date": doc["publish_date"],
        "creation_date": doc["creation_date"],
        "approval_date": doc["approval_date"],
        "media_type": doc["media_type"],
        "media_type_key": doc["media_type_key"],
        "lang": doc["lang"],
        "size": size_text(doc["size_bytes"]),
        "size_bytes": doc["size_bytes"],
        "url": url,
        "stream_url": doc["stream_url"],
        "external_resource_link": doc["external_resource_link"],
        "responsive_version_url": None,
        # Without a thumbnail of its own a document gets the server's default image; the app
        # recognises "documents/default." and shows its own colour instead.
        "thumbnail_114": req.file_url(doc["thumbnail"] or "documents/default.png"),
        "is_series": False,
        "series_parent": None,
        "web_url": url or doc["external_resource_link"],
        "rating": doc["rating"],
        "prev_images": [],
        "category": {"id": category["id"], "name": category["title"]},
        "tags": [{"id": t["id"], "name": t["name"]} for t in tags],
        "comment_count": doc["comment_count"],
    }


def newest_key(doc):
    return (doc["approval_date"], doc["creation_date"], doc["id"])


def popular_key(doc):
    return (doc["views"], newest_key(doc))


def category_with_children(req, category_ids):
    """The ids given plus every category below them."""
    wanted = set(category_ids)
    added = True
    while added:
        added = False
        for category in req.data["categories"]:
            if category["parent"] is not None and str(category["parent"]) in wanted \
                    and str(category["id"]) not in wanted:
                wanted.add(str(category["id"]))
                added = True
    return wanted


def match_score(req, doc, words):
    """Per word: 3 for the title, 2 for a tag name, 1 for the description. 0 if a word is missing."""
    title = doc["title"].lower()
    description = doc["description"].lower()
    tag_names = [t["name"].lower() for t in req.data["tags"] if t["id"] in doc["tags"]]
    score = 0
    for word in words:
        word_score = 0
        if word in title:
            word_score += 3
        if any(word in name for name in tag_names):
            word_score += 2
        if word in description:
            word_score += 1
        if word_score == 0:
            return 0
        score += word_score
    return score


def document_search(req):
    page_start = req.int_field("page_start", 0)
    page_end = req.int_field("page_end", 100)
    words = (req.field("search_query") or "").lower().split()
    sort = req.field("sort", "newest")
    categories = req.list_field("category")
    tags = req.list_field("tags")

    docs = req.data["documents"]
    if categories is not None:
        wanted = category_with_children(req, categories)
        docs = [d for d in docs if str(d["category"]) in wanted]
    if tags is not None:
        docs = [d for d in docs if any(str(t) in tags for t in d["tags"])]

    if words:
        # With a search term the answer is always ranked by relevance: the app shows the
        # relevance sort after the first page and asks the next pages with it.
        scored = [(match_score(req, d, words), d) for d in docs]
        scored = [s for s in scored if s[0] > 0]
        scored.sort(key=lambda s: (s[0], newest_key(s[1])), reverse=True)
        docs = [s[1] for s in scored]
    elif sort == "popular":
        docs = sorted(docs, key=popular_key, reverse=True)
    else:
        docs = sorted(docs, key=newest_key, reverse=True)

    req.extra["count"] = len(docs)
    return [document_json(req, d) for d in docs[page_start:page_end]]


def document_get_categories(req):
    categories = sorted(req.data["categories"], key=lambda c: c["position"])
    result = []
    for category in categories:
        level = 0
        parent = category["parent"]
        while parent is not None:
            level += 1
            parent = category_by_id(req, parent)["parent"]
        result.append({"id": str(category["id"]), "title": category["title"], "level": level,
                       "position": category["position"]})
    return result


def document_get_trending(req):
    result = []
    for item in sorted(req.data["trending"], key=lambda t: t["order"]):
        doc = None
        if item["doc_id"] is not None:
            doc = next(d for d in req.data["documents"] if d["id"] == item["doc_id"])
        result.append({
            "id": str(item["id"]),
            "title": item["title"],
            "order": item["order"],
            "doc_id": str(item["doc_id"]) if item["doc_id"] is not None else None,
            "link": item["link"],
            "thumbnail_url": req.file_url(item["thumbnail"]) if item["thumbnail"] else None,
            "doc": document_json(req, doc) if doc else None,
        })
    return result


def document_get_popular(req):
    docs = sorted(req.data["documents"], key=popular_key, reverse=True)[:5]
    return [document_json(req, d) for d in docs]


# ------------------------------------------------------------------------------------------------
# General

def general_get_logo(req):
    return req.file_url(req.data["logo"])


def newest_id(items, key):
    if not items:
        return ""
    return str(max(items, key=key)["id"])


def general_get_newest_additions(req):
    return {
        "discover": newest_id(req.data["documents"], newest_key),
        "learn": newest_id(req.data["courses"], lambda c: c["id"]),
        "connect": newest_id(req.data["forum_posts"], lambda p: p["id"]),
    }


# ------------------------------------------------------------------------------------------------
# Account (accounts are shared by all server keys)

def account_json(account):
    return {name: account.get(name) for name in ("first_name", "last_name", "email", "id", "moodle_id",
                                                 "thumbnail", "organization", "key", "training_role")}


def find_account(req):
    for account in DATA["accounts"]:
        if str(account["id"]) == req.field("id") and account["key"] == req.field("key"):
            return account
    raise ApiError("Invalid account")


def account_get(req):
    return account_json(find_account(req))


# ------------------------------------------------------------------------------------------------

# module -> cmd -> handler. A handler takes the Request and returns the "result" value, or raises
# ApiError.
MODULES = {
    "general": {
        "get_logo": general_get_logo,
        "get_newest_additions": general_get_newest_additions,
    },
    "account": {
        "get": account_get,
    },
    "document": {
        "get_categories": document_get_categories,
        "search": document_search,
        "get_trending": document_get_trending,
        "get_popular": document_get_popular,
    },
}


def call(module, req):
    cmd = req.field("cmd")
    handlers = MODULES.get(module)
    if handlers is None:
        return {"error": "Unknown module: %s" % module}
    handler = handlers.get(cmd)
    if handler is None:
        return {"error": "Unknown command: %s" % cmd}
    try:
        result = handler(req)
    except ApiError as e:
        return {"error": str(e)}
    return dict(req.extra, result=result)


class Handler(BaseHTTPRequestHandler):

    def path_parts(self):
        path = urllib.parse.urlparse(self.path).path
        parts = [urllib.parse.unquote(p) for p in path.split("/") if p]
        if len(parts) < 3 or parts[0] not in DATA["servers"]:
            return None
        return parts

    def do_POST(self):
        parts = self.path_parts()
        if parts is None or parts[1] != "api" or len(parts) != 3:
            self.send_error(404)
            return
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8")
        form = {k: v[0] for k, v in urllib.parse.parse_qs(body, keep_blank_values=True).items()}
        host = self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_address[1]
        answer = call(parts[2], Request(parts[0], host, form))
        self.send_body(json.dumps(answer, ensure_ascii=False).encode("utf-8"),
                       "application/json; charset=utf-8")

    def do_GET(self):
        parts = self.path_parts()
        if parts is None or parts[1] != "files":
            self.send_error(404)
            return
        path = os.path.realpath(os.path.join(FILES_DIR, *parts[2:]))
        if not path.startswith(FILES_DIR + os.sep) or not os.path.isfile(path):
            self.send_error(404)
            return
        with open(path, "rb") as f:
            self.send_body(f.read(), mimetypes.guess_type(path)[0] or "application/octet-stream")

    def send_body(self, body, content_type):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the app's server.")
    parser.add_argument("--port", type=int, default=8080)
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("Serving on http://127.0.0.1:%d/" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
