# Stand-in for the app's own server, which can't be had: a small working replacement that answers
# the app's API calls from data.json, for every server key ("en", "si", "ta").
#
#   python3 stubs/server/server.py [--port N]     (port 8080 by default, 127.0.0.1 only)
#
# POST /<key>/api/<module>/ with a form body whose "cmd" field chooses the operation. Every answer is
# JSON with status 200: {"result": ...} or {"error": "<message>"}.
# GET /<key>/files/<name> serves a file from files/ beside this script.

import argparse
import hashlib
import json
import mimetypes
import os
import secrets
import time
import urllib.parse
from datetime import datetime, timezone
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
    size = document_size(req, doc)
    topic = document_topic(req, doc)
    result = {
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
        "size": size_text(size),
        "size_bytes": size,
        "url": url,
        "stream_url": doc["stream_url"],
        "external_resource_link": doc["external_resource_link"],
        "responsive_version_url": None,
        # Without a thumbnail of its own a document gets the server's default image; the app
        # recognises "documents/default." and shows its own colour instead.
        "thumbnail_114": req.file_url(doc["thumbnail"] or "documents/default.png"),
        "is_series": doc["media_type_key"] == "series",
        "series_parent": str(doc["series_parent"]) if doc.get("series_parent") else None,
        "series_sort_order": doc.get("series_sort_order", 0),
        "web_url": url or doc["external_resource_link"],
        "rating": doc["rating"],
        "prev_images": [],
        "category": {"id": category["id"], "name": category["title"]},
        "tags": [{"id": t["id"], "name": t["name"]} for t in tags],
        "topic_id": topic["id"],
        "comment_count": len(topic_posts(req, topic)),
        "video_subtitles": [{"language_code": s["language_code"], "file": req.file_url(s["file"])}
                            for s in doc["subtitles"]] if doc.get("subtitles") else None,
    }
    if result["is_series"]:
        result["series_docs_full"] = [document_json(req, d) for d in series_members(req, doc)]
    return result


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
# Documents: details, the files they point to, tracking, ratings and comment topics. A series
# ("series" type, no file of its own) is made of the documents whose "series_parent" is its id.
# Kept in memory per server key: the tracking calls made, and per account the rating given to each
# document.

def series_members(req, doc):
    members = [d for d in req.data["documents"] if d.get("series_parent") == doc["id"]]
    return sorted(members, key=lambda d: d.get("series_sort_order", 0))


def document_size(req, doc):
    """The size of the document's file; for a series, of all its members' files."""
    if doc["media_type_key"] == "series":
        return sum(document_size(req, d) for d in series_members(req, doc))
    if not doc["file"]:
        return 0
    return os.path.getsize(os.path.join(FILES_DIR, doc["file"]))


def document_topic(req, doc):
    """The forum topic that holds the document's comments."""
    return next(t for t in req.data["forum_topics"] if t["document"] == doc["id"])


def add_document_topics():
    """Every document can be commented on: a document without a comment topic in data.json gets
    an empty one."""
    for data in DATA["servers"].values():
        for doc in data["documents"]:
            if not any(t["document"] == doc["id"] for t in data["forum_topics"]):
                data["forum_topics"].append({
                    "id": max([t["id"] for t in data["forum_topics"]], default=0) + 1,
                    "forum": None,
                    "document": doc["id"],
                    "title": doc["title"],
                    "stickied": False,
                    "views": 0,
                })


add_document_topics()


def find_document(req):
    for doc in req.data["documents"]:
        if str(doc["id"]) == req.field("doc_id"):
            return doc
    raise ApiError("Document not found")


def document_get_detail(req):
    return document_json(req, find_document(req))


def document_tracking(cmd):
    """The handler of one tracking command: it records the call; a view also counts towards the
    document's popularity."""
    def track(req):
        doc = find_document(req)
        req.data.setdefault("tracking", []).append({
            "cmd": cmd,
            "doc_id": doc["id"],
            "account_id": req.field("account_id"),
            "time": int(time.time()),
        })
        if cmd == "track_view":
            doc["views"] += 1
        return True
    return track


def document_ratings(req):
    """The ratings of the account of account_id and account_key: document id -> rating."""
    account = forum_account(req)
    if account is None:
        raise ApiError("Invalid account")
    return req.data.setdefault("document_ratings", {}).setdefault(str(account["id"]), {})


def document_submit_user_document_rating(req):
    ratings = document_ratings(req)
    doc = find_document(req)
    rating = req.int_field("rating", 0)
    if not 1 <= rating <= 5:
        raise ApiError("A rating is from 1 to 5 stars.")
    ratings[doc["id"]] = rating
    return True


def document_get_user_document_ratings(req):
    return [{"doc_id": str(doc_id), "rating": rating} for doc_id, rating in sorted(document_ratings(req).items())]


def forum_get_document_topic(req):
    return topic_json(req, document_topic(req, find_document(req)), forum_account(req))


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
        # Comments on documents are not Connect's: only posts in a forum's topics count.
        "connect": newest_id([p for p in req.data["forum_posts"] if p["topic"] in forum_topic_ids(req)],
                             lambda p: p["id"]),
    }


def forum_topic_ids(req):
    return {t["id"] for t in req.data["forum_topics"] if t["forum"] is not None}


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


def password_hash(salt, password):
    return hashlib.sha256((salt + password).encode("utf-8")).hexdigest()


def set_password(account, password):
    # The app's rule (LoginFragment.isPasswordValid): more than 4 characters.
    if len(password) < 5:
        raise ApiError("The password must have at least 5 characters.")
    account["salt"] = secrets.token_hex(8)
    account["password_hash"] = password_hash(account["salt"], password)


def account_by_email(email):
    email = (email or "").strip().lower()
    for account in DATA["accounts"]:
        if account["email"].lower() == email:
            return account
    return None


def checked_email(req, account=None):
    """The form's email, which must look like one and belong to no other account."""
    email = (req.field("email") or "").strip()
    if "@" not in email:
        raise ApiError("Please enter a valid email address.")
    owner = account_by_email(email)
    if owner is not None and owner is not account:
        raise ApiError("An account with this email address already exists.")
    return email


def account_create(req):
    email = checked_email(req)
    account = {
        "id": max([a["id"] for a in DATA["accounts"]], default=0) + 1,
        "first_name": req.field("first_name", ""),
        "last_name": req.field("last_name", ""),
        "email": email,
        "moodle_id": None,
        "thumbnail": None,
        "organization": None,
        "key": secrets.token_hex(16),
        "training_role": None,
        "language": req.field("language", ""),
        "country": req.field("country", ""),
        "facebook_id": None,
    }
    set_password(account, req.field("password") or "")
    DATA["accounts"].append(account)
    return True


def account_login(req):
    """By email and password, by email and the key a sign-in gave (a change of server), or by
    Facebook user id. The Facebook token can't be checked here, as Facebook can't be reached; a
    Facebook user not yet known is linked to the account with the same email."""
    if req.field("facebook_id"):
        if not req.field("facebook_token"):
            raise ApiError("Facebook sign-in failed.")
        for account in DATA["accounts"]:
            if account.get("facebook_id") == req.field("facebook_id"):
                return account_json(account)
        account = account_by_email(req.field("email"))
        if account is None:
            raise ApiError("There is no account for this Facebook user. Please create an account first.")
        account["facebook_id"] = req.field("facebook_id")
        return account_json(account)

    account = account_by_email(req.field("email"))
    if account is None:
        raise ApiError("There is no account with this email address.")
    if req.field("key") is not None:
        if req.field("key") != account["key"]:
            raise ApiError("Invalid account")
    elif password_hash(account.get("salt", ""), req.field("password") or "") != account.get("password_hash"):
        raise ApiError("The password is incorrect.")
    return account_json(account)


def account_update(req):
    account = find_account(req)
    email = checked_email(req, account)
    if req.field("new_password"):
        set_password(account, req.field("new_password"))
    account["first_name"] = req.field("first_name", "")
    account["last_name"] = req.field("last_name", "")
    account["email"] = email
    account["language"] = req.field("language", account.get("language"))
    account["country"] = req.field("country", account.get("country"))
    return account_json(account)


def account_reset_password(req):
    # The reset email itself is not sent: the stand-in has no mail to send it by.
    if account_by_email(req.field("email")) is None:
        raise ApiError("There is no account with this email address.")
    return True


# ------------------------------------------------------------------------------------------------
# Forum: forums hold topics and topics hold posts. A topic belongs to a forum ("forum"), or, as a
# document's comment topic, to a document ("document"). Posts made and read state live in memory:
# per account, the newest post id read in each topic; a topic is read up to that post.

def forum_account(req):
    """The account of account_id and account_key, or None for a guest."""
    for account in DATA["accounts"]:
        if str(account["id"]) == req.field("account_id") and account["key"] == req.field("account_key"):
            return account
    return None


def forum_reads(req, account):
    return req.data.setdefault("forum_reads", {}).setdefault(str(account["id"]), {})


def timestamp(text):
    return int(datetime.strptime(text, "%Y-%m-%d %H:%M:%S.%f%z").timestamp())


def natural_time(seconds_since_epoch):
    seconds = int(time.time()) - seconds_since_epoch
    for size, unit in ((365 * 86400, "year"), (30 * 86400, "month"), (86400, "day"), (3600, "hour"), (60, "minute")):
        if seconds >= size:
            count = seconds // size
            return "%d %s%s ago" % (count, unit, "" if count == 1 else "s")
    return "just now"


def topic_posts(req, topic):
    return [p for p in req.data["forum_posts"] if p["topic"] == topic["id"]]


def forum_topics(req, forum):
    return [t for t in req.data["forum_topics"] if t["forum"] == forum["id"]]


def topic_read(req, topic, account):
    """A guest has nothing unread; an account has read a topic up to its newest post or not."""
    posts = topic_posts(req, topic)
    if account is None or not posts:
        return True
    return forum_reads(req, account).get(str(topic["id"]), 0) >= max(p["id"] for p in posts)


def topic_json(req, topic, account):
    """A topic in the shape ForumTopic.loadAttributesFromJsonObject reads."""
    times = [timestamp(p["created"]) for p in topic_posts(req, topic)]
    return {
        "id": str(topic["id"]),
        "title": topic["title"],
        "post_count": len(times),
        "view_count": topic["views"],
        "stickied": topic["stickied"],
        "read": topic_read(req, topic, account),
        "created_timestamp": min(times) if times else None,
        "updated_timestamp": max(times) if times else None,
        "updated_naturaltime": natural_time(max(times)) if times else "",
    }


def forum_json(req, forum, account):
    """A forum in the shape Forum.loadAttributesFromJsonObject reads."""
    topics = forum_topics(req, forum)
    times = [timestamp(p["created"]) for t in topics for p in topic_posts(req, t)]
    category = next(c for c in req.data["forum_categories"] if c["id"] == forum["category"])
    return {
        "id": str(forum["id"]),
        "name": forum["name"],
        "category_id": str(category["id"]),
        "category_name": category["name"],
        "topic_count": len(topics),
        "post_count": len(times),
        "updated_timestamp": max(times) if times else None,
        "updated_naturaltime": natural_time(max(times)) if times else "",
        "position": forum["position"],
        "read": all(topic_read(req, t, account) for t in topics),
    }


def post_json(post):
    """A post in the shape ForumPost.loadAttributesFromJsonObject reads."""
    created = timestamp(post["created"])
    return {
        "id": str(post["id"]),
        "user_id": post["user_id"],
        "username": post["username"],
        "user_thumbnail": post["user_thumbnail"],
        "content": post["content"],
        "created": post["created"],
        "created_timestamp": created,
        "created_naturaltime": natural_time(created),
    }


def find_forum(req):
    for forum in req.data["forums"]:
        if str(forum["id"]) == req.field("forum_id"):
            return forum
    raise ApiError("Unknown forum")


def find_topic(req):
    for topic in req.data["forum_topics"]:
        if str(topic["id"]) == req.field("topic_id"):
            return topic
    raise ApiError("Unknown topic")


def poster(req):
    account = forum_account(req)
    if account is None:
        raise ApiError("Please sign in to post.")
    return account


def posted_content(req):
    content = (req.field("content") or "").strip()
    if not content:
        raise ApiError("Please write a message.")
    return content


def add_post(req, topic, account, content):
    """Adds a post by the account, who has then read the topic up to it."""
    name = ("%s %s" % (account.get("first_name") or "", account.get("last_name") or "")).strip()
    post = {
        "id": max([p["id"] for p in req.data["forum_posts"]], default=0) + 1,
        "topic": topic["id"],
        "user_id": account["id"],
        "username": name or account["email"],
        "user_thumbnail": account.get("thumbnail"),
        "content": content,
        "created": datetime.now(timezone.utc).strftime("%Y-%m-%d %H:%M:%S.%f%z"),
    }
    req.data["forum_posts"].append(post)
    forum_reads(req, account)[str(topic["id"])] = post["id"]
    return post


def forum_get_forum_list(req):
    account = forum_account(req)
    return [forum_json(req, f, account) for f in sorted(req.data["forums"], key=lambda f: f["position"])]


def forum_get_topics(req):
    forum = find_forum(req)
    account = forum_account(req)
    return [topic_json(req, t, account) for t in forum_topics(req, forum)]


def forum_get_posts(req):
    topic = find_topic(req)
    topic["views"] += 1
    return [post_json(p) for p in sorted(topic_posts(req, topic), key=lambda p: p["id"])]


def forum_create_topic(req):
    account = poster(req)
    forum = find_forum(req)
    subject = (req.field("subject") or "").strip()
    if not subject:
        raise ApiError("Please give the topic a title.")
    content = posted_content(req)
    topic = {
        "id": max([t["id"] for t in req.data["forum_topics"]], default=0) + 1,
        "forum": forum["id"],
        "document": None,
        "title": subject,
        "stickied": False,
        "views": 0,
    }
    req.data["forum_topics"].append(topic)
    post = add_post(req, topic, account, content)
    return {"topic_id": str(topic["id"]), "post_id": str(post["id"])}


def forum_create_post(req):
    account = poster(req)
    topic = find_topic(req)
    post = add_post(req, topic, account, posted_content(req))
    return {"post_id": str(post["id"])}


def forum_mark_topic_read(req):
    account = forum_account(req)
    if account is None:
        raise ApiError("Invalid account")
    topic = find_topic(req)
    forum_reads(req, account)[str(topic["id"])] = max([p["id"] for p in topic_posts(req, topic)], default=0)
    return True


# ------------------------------------------------------------------------------------------------
# Moodle (courses): categories, courses made of sections and modules, each module with its files
# under files/. A question module's id is "q-<module>-<questionnaire>-<question>" (questionnaire)
# or "l-<module>-<lesson>-<page>" (lesson); the questions of one activity share its module id.
# Per server and account, kept in memory: enrolments, module completions (module id -> time),
# open questionnaire responses and lesson attempts.

def moodle_state(req, name, account):
    return req.data.setdefault(name, {}).setdefault(str(account["id"]), {})


def moodle_module_id(module):
    return module["id"].split("-")[1] if "-" in module["id"] else module["id"]


def moodle_course_modules(course):
    return [m for s in course["sections"] for m in s["modules"]]


def moodle_file_json(req, name):
    return {"filename": os.path.basename(name), "url": req.file_url(name),
            "filesize": os.path.getsize(os.path.join(FILES_DIR, name))}


def moodle_module_json(req, module, position):
    """A module in the shape CourseModule.loadAttributesFromJsonObject reads. Lesson choices
    don't tell which answer is right."""
    choices = module.get("choices")
    return {
        "id": module["id"],
        "name": module["name"],
        "modname": module["modname"],
        "sort_order": position,
        "content": module.get("content"),
        "files": [moodle_file_json(req, name) for name in module.get("files", [])],
        "completion_tracking": module.get("completion_tracking", False),
        "skip_module_detail": module["modname"] == "label",
        "allowed_account_ids": module.get("allowed_account_ids"),
        "question_type": module.get("question_type"),
        "question_choices": [{k: v for k, v in c.items() if k != "correct"} for c in choices] if choices else None,
    }


def moodle_course_json(req, course, with_sections=False):
    """A course in the shape Course.loadAttributesFromJsonObject reads."""
    category = next(c for c in req.data["course_categories"] if c["id"] == course["category"])
    start = datetime.strptime(course["start_date"], "%Y-%m-%d").replace(tzinfo=timezone.utc)
    result = {
        "id": str(course["id"]),
        "title": course["title"],
        "summary": course["summary"],
        "category_id": course["category"],
        "category_sort_order": category["position"],
        "sort_order": course["sort_order"],
        "section_count": len(course["sections"]),
        "thumbnail_url": req.file_url(course["thumbnail"]) if course.get("thumbnail") else None,
        "thumbnail_landscape_url": None,
        "start_date": int(start.timestamp()),
        # What the course takes on the device: its modules' files and pages.
        "filesize": sum(moodle_file_json(req, name)["filesize"]
                        for m in moodle_course_modules(course) for name in m.get("files", []))
        + sum(len((m.get("content") or "").encode("utf-8")) for m in moodle_course_modules(course)),
        "is_designed_for_mobile": course["designed_for_mobile"],
    }
    if with_sections:
        result["sections"] = [{
            "id": str(section["id"]),
            "name": section["name"],
            "sort_order": i + 1,
            "allowed_account_ids": section.get("allowed_account_ids"),
            "modules": [moodle_module_json(req, m, j + 1) for j, m in enumerate(section["modules"])],
        } for i, section in enumerate(course["sections"])]
    return result


def moodle_find_course(req):
    for course in req.data["courses"]:
        if str(course["id"]) == req.field("course_id"):
            return course
    raise ApiError("Course not found")


def moodle_find_question(req, kind, activity_field, question_field):
    """The question module of a questionnaire ("q") or lesson ("l"), with its activity's questions."""
    for course in req.data["courses"]:
        modules = moodle_course_modules(course)
        for module in modules:
            parts = module["id"].split("-")
            if parts[0] == kind and parts[2] == req.field(activity_field) and parts[3] == req.field(question_field):
                return module, [m for m in modules if m["id"].split("-")[:3] == parts[:3]]
    raise ApiError("Question not found")


def moodle_answer(req):
    answer = (req.field("response_value") or "").strip()
    if not answer:
        raise ApiError("Please give an answer.")
    return answer


def moodle_completed_courses(req, account):
    """The courses whose tracked modules the account has all completed, with the latest time."""
    done = moodle_state(req, "module_completions", account)
    result = []
    for course in req.data["courses"]:
        tracked = {moodle_module_id(m) for m in moodle_course_modules(course) if m.get("completion_tracking")}
        if tracked and tracked <= set(done):
            result.append({"course_id": course["id"], "issued_date": str(max(done[m] for m in tracked))})
    return result


def moodle_get_all_courses(req):
    courses = sorted(req.data["courses"], key=lambda c: c["sort_order"])
    if req.field("id") is not None:
        account = find_account(req)
        req.extra["enrolled"] = sorted(moodle_state(req, "enrolments", account))
        req.extra["completed"] = moodle_completed_courses(req, account)
    return [moodle_course_json(req, c) for c in courses]


def moodle_get_course_categories(req):
    return [{"id": str(c["id"]), "title": c["title"], "position": c["position"]}
            for c in sorted(req.data["course_categories"], key=lambda c: c["position"])]


def moodle_get_course_details(req):
    return moodle_course_json(req, moodle_find_course(req), with_sections=True)


def moodle_enrol_user_in_course(req):
    account = find_account(req)
    course = moodle_find_course(req)
    moodle_state(req, "enrolments", account)[course["id"]] = int(time.time())
    return True


def moodle_get_module_completion_statuses(req):
    account = find_account(req)
    course = moodle_find_course(req)
    done = moodle_state(req, "module_completions", account)
    course_ids = {moodle_module_id(m) for m in moodle_course_modules(course)}
    asked = [i for i in (req.field("module_ids") or "").split(",") if i in course_ids]
    return [{"module_id": i, "completed": i in done, "time_completed": done.get(i)} for i in asked]


def moodle_mark_module_complete(req):
    account = find_account(req)
    course = moodle_find_course(req)
    if course["id"] not in moodle_state(req, "enrolments", account):
        raise ApiError("You are not enrolled in this course.")
    module_id = req.field("module_id")
    if module_id not in {moodle_module_id(m) for m in moodle_course_modules(course)}:
        raise ApiError("Module not found")
    moodle_state(req, "module_completions", account).setdefault(module_id, int(time.time()))
    return True


def moodle_submit_questionnaire_response(req):
    """Answers go into the account's open response to the questionnaire; a response is complete,
    and closed, once every question has an answer."""
    account = find_account(req)
    module, questions = moodle_find_question(req, "q", "questionnaire_id", "question_id")
    answer = moodle_answer(req)
    if module["question_type"] in ("radio", "checkbox"):
        ids = {c["choiceid"] for c in module["choices"]}
        if not set(answer.split("|")) <= ids or (module["question_type"] == "radio" and "|" in answer):
            raise ApiError("Please choose from the choices given.")
    responses = moodle_state(req, "questionnaire_responses", account)
    response = responses.get(req.field("questionnaire_id"))
    if req.field("response_id") and (response is None or response["id"] != req.field("response_id")):
        raise ApiError("This response is closed.")
    if response is None:
        counter = req.data.setdefault("questionnaire_response_count", [0])
        counter[0] += 1
        response = responses[req.field("questionnaire_id")] = {"id": str(counter[0]), "answers": {}}
    response["answers"][module["id"]] = answer
    if len(response["answers"]) < len(questions):
        return [{"id": response["id"]}]
    del responses[req.field("questionnaire_id")]
    return [{"completion": "1", "id": response["id"]}]


def moodle_submit_lesson_question_response(req):
    """Checks the answer against the lesson's data. An attempt ends, and the next retake starts,
    once every page has an answer."""
    account = find_account(req)
    module, pages = moodle_find_question(req, "l", "lesson_id", "page_id")
    answer = moodle_answer(req)
    if module["question_type"] in ("radio", "boolean"):
        choice = next((c for c in module["choices"] if c["answerid"] == answer), None)
        if choice is None:
            raise ApiError("Please choose from the choices given.")
        correct, text = choice["correct"], choice["response"]
    else:
        correct = answer.lower() in [a.lower() for a in module["answers"]]
        text = module["response_correct"] if correct else module["response_incorrect"]
    attempt = moodle_state(req, "lesson_attempts", account).setdefault(
        req.field("lesson_id"), {"retakes": 0, "answers": {}})
    retakenum = attempt["retakes"]
    attempt["answers"][module["id"]] = answer
    if len(attempt["answers"]) == len(pages):
        attempt["retakes"] += 1
        attempt["answers"] = {}
    return {"retakenum": str(retakenum), "iscorrect": "1" if correct else "0", "responsetext": text}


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
        "create": account_create,
        "login": account_login,
        "update": account_update,
        "reset_password": account_reset_password,
    },
    "forum": {
        "get_forum_list": forum_get_forum_list,
        "get_topics": forum_get_topics,
        "get_posts": forum_get_posts,
        "create_topic": forum_create_topic,
        "create_post": forum_create_post,
        "mark_topic_read": forum_mark_topic_read,
        "get_document_topic": forum_get_document_topic,
    },
    "moodle": {
        "get_all_courses": moodle_get_all_courses,
        "get_course_categories": moodle_get_course_categories,
        "get_course_details": moodle_get_course_details,
        "get_module_completion_statuses": moodle_get_module_completion_statuses,
        "enrol_user_in_course": moodle_enrol_user_in_course,
        "mark_module_complete": moodle_mark_module_complete,
        "submit_questionnaire_response": moodle_submit_questionnaire_response,
        "submit_lesson_question_response": moodle_submit_lesson_question_response,
    },
    "document": {
        "get_categories": document_get_categories,
        "search": document_search,
        "get_trending": document_get_trending,
        "get_popular": document_get_popular,
        "get_detail": document_get_detail,
        "track_view": document_tracking("track_view"),
        "track_download": document_tracking("track_download"),
        "track_share": document_tracking("track_share"),
        "track_subtitle_download": document_tracking("track_subtitle_download"),
        "submit_user_document_rating": document_submit_user_document_rating,
        "get_user_document_ratings": document_get_user_document_ratings,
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
