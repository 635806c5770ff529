#!/usr/bin/env python3
"""Stand-in for the anime site's JSON API and its video host, which can't be had here.

Python 3 standard library only; everything lives in memory. Start: python3 stubs/site.py 8765
(port as the argument, 127.0.0.1 only) and run the app with -Danimeplus.site=http://127.0.0.1:8765.
Videos (a test pattern with sound, 90 s) are made once at start with ffmpeg; pictures are plain
one-colour PNGs told apart by colour.
"""
import json, os, secrets, shutil, struct, subprocess, sys, tempfile, threading, time, zlib
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

NOW = int(time.time())
LOCK = threading.Lock()

GENRES = {"Жанры": [{"id": 1, "title": "Экшен"}, {"id": 2, "title": "Комедия"}, {"id": 3, "title": "Драма"},
                    {"id": 4, "title": "Фэнтези"}, {"id": 5, "title": "Романтика"}],
          "Темы": [{"id": 6, "title": "Школа"}, {"id": 7, "title": "Космос"}, {"id": 8, "title": "Спорт"}]}
GENRE = {g["id"]: g["title"] for gs in GENRES.values() for g in gs}
KINDS = {"tv": "ТВ сериал", "movie": "Фильм", "ova": "OVA"}
STATUSES = {"ongoing": "Онгоинг", "released": "Вышел", "anons": "Анонс"}
SEASONS = {"winter": "Зима", "spring": "Весна", "summer": "Лето", "fall": "Осень"}
LISTS = {"watching": "Смотрю", "planned": "Запланировано", "completed": "Просмотрено",
         "on_hold": "Отложено", "dropped": "Брошено"}
# (title, original, kind, status, year, season, score, episodes, on site, minutes, rating, genres, franchise)
SEED = [
    ("Клинок рассвета", "Blade of Dawn", "tv", "released", 2019, "spring", 8.6, 12, 12, 24, "pg_13", [1, 4], 1),
    ("Клинок рассвета 2", "Blade of Dawn 2", "tv", "ongoing", 2026, "fall", 8.9, 12, 8, 24, "pg_13", [1, 4], 1),
    ("Школьный переполох", "School Panic", "tv", "released", 2021, "winter", 7.4, 24, 24, 24, "pg", [2, 6], 0),
    ("Звёздный курьер", "Star Courier", "movie", "released", 2018, "summer", 8.1, 1, 1, 110, "pg_13", [1, 7], 0),
    ("Последняя подача", "Last Serve", "tv", "ongoing", 2026, "fall", 7.9, 24, 10, 24, "g", [8, 2], 0),
    ("Сад воспоминаний", "Garden of Memories", "tv", "released", 2016, "spring", 8.8, 13, 13, 23, "pg_13", [3, 5], 0),
    ("Долгий путь", "The Long Road", "tv", "ongoing", 2024, "winter", 8.3, 0, 75, 24, "pg_13", [1, 4, 3], 0),
    ("Лунный чай", "Moon Tea", "ova", "released", 2012, "fall", 6.8, 4, 4, 8, "g", [2, 5], 0),
    ("Орбита", "Orbit", "tv", "anons", 2027, "spring", 0.0, 12, 0, 24, "pg_13", [7, 3], 0),
    ("Тихий класс", "Quiet Class", "tv", "released", 2008, "summer", 7.1, 26, 26, 24, "r", [6, 3], 0),
    ("Пламя арены", "Arena Flame", "movie", "released", 2022, "winter", 7.7, 1, 1, 95, "r", [1, 8], 0),
    ("Ветер над морем", "Wind over Sea", "tv", "released", 2014, "summer", 8.0, 12, 12, 24, "pg", [5, 3], 0),
]
TITLES = {}
for i, s in enumerate(SEED, 1):
    t = dict(zip(("title", "original", "kind", "status", "year", "season", "score", "episodes", "on_site",
                  "minutes", "rating", "genres", "franchise"), s))
    t["id"] = i
    t["slug"] = "%d-%s" % (i, t["original"].lower().replace(" ", "-"))
    TITLES[i] = t

# Users, sessions and everything the users do.
USERS, SESSIONS, LIST, HIST, NOTIFS, NOTIFIED, CHAT, CRASHES, SEEN = {}, {}, {}, {}, [], set(), [], [], {}
COUNTER = {"user": 0, "notif": 0, "chat": 0}


def nid(kind):
    COUNTER[kind] += 1
    return COUNTER[kind]


def describe(t):
    return "%s — %s, %d." % (t["title"], KINDS[t["kind"]].lower(), t["year"])


def schedule_items():
    """Air times of the ongoing titles: the last episode out yesterday, the next one ahead."""
    out = []
    for t in TITLES.values():
        if t["status"] != "ongoing":
            continue
        out.append({"id": t["id"], "ep": t["on_site"], "at": NOW - 86400 + t["id"] * 600})
        out.append({"id": t["id"], "ep": t["on_site"] + 1, "at": NOW + 3600 * (t["id"] * 7 % 40 + 2)})
    return out


class Site(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    # ── helpers ─────────────────────────────────────────────
    def base(self):
        return "http://" + (self.headers.get("Host") or "127.0.0.1")

    def send(self, code, obj, ctype="application/json; charset=utf-8", extra=()):
        body = obj if isinstance(obj, bytes) else json.dumps(obj, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in extra:
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def sid(self):
        for part in (self.headers.get("Cookie") or "").split(";"):
            k, _, v = part.strip().partition("=")
            if k == "sid":
                return v
        return None

    def user(self):
        sid = self.sid()
        return USERS[SESSIONS[sid]] if sid in SESSIONS else None

    def img(self, path):
        return "/img/%s.png" % path

    def card(self, t, **extra):
        c = {"id": t["id"], "title": t["title"], "original": t["original"], "poster": self.img("p%d" % t["id"]),
             "genre": GENRE[t["genres"][0]], "kind": t["kind"], "kind_label": KINDS[t["kind"]],
             "status": t["status"], "year": t["year"], "score": t["score"], "episodes": t["episodes"],
             "episodes_on_site": t["on_site"], "backdrop": self.img("b%d" % t["id"]),
             "description": describe(t)}
        c.update(extra)
        return c

    def url_of(self, t):
        return "%s/anime/%s" % (self.base(), t["slug"])

    def translations(self, t):
        e = t["on_site"]
        if e == 0:
            return []
        out = []
        for k, (name, typ, lag) in enumerate((("AniStar", "voice", 0), ("Дубляж Плюс", "voice", 2),
                                               ("Субтитры", "subtitles", 0)), 1):
            n = max(1, e - lag)
            tid = t["id"] * 10 + k
            eps = lambda s, c: [{"n": i, "link": "/kodik/%d/%d/%s/%d" % (t["id"], tid, s, i),
                                 "shot": self.img("s%d_%d" % (t["id"], i % 4)),
                                 "title": "" if s == "1" else "Спешл %d" % i} for i in range(1, c + 1)]
            seasons = [{"season": "1", "episodes": eps("1", n)}]
            if t["kind"] == "tv":
                seasons.append({"season": "0", "episodes": eps("0", 1)})
            out.append({"id": tid, "name": name, "type": typ, "quality": "WEB-DL 720p", "kind": typ,
                        "link": "/kodik/%d/%d" % (t["id"], tid), "last_season": 1, "last_episode": n,
                        "seasons": seasons})
        return out

    def sched_item(self, s):
        t = TITLES[s["id"]]
        return {"id": t["id"], "title": t["title"], "poster": self.img("p%d" % t["id"]), "genre": GENRE[t["genres"][0]],
                "kind_label": KINDS[t["kind"]], "episodes": t["episodes"], "ep": s["ep"], "at": s["at"],
                "ready": s["at"] <= time.time()}

    def notify_out(self, u):
        """An "ep" notification for every episode out of a title in the user's lists."""
        for s in schedule_items():
            key = (u["id"], s["id"], s["ep"])
            if s["at"] <= time.time() and s["id"] in LIST.get(u["id"], {}) and key not in NOTIFIED:
                NOTIFIED.add(key)
                t = TITLES[s["id"]]
                NOTIFS.append({"id": nid("notif"), "uid": u["id"], "kind": "ep", "title": t["title"],
                               "body": "Вышла %d серия" % s["ep"], "url": self.url_of(t),
                               "image": self.img("p%d" % t["id"]), "at": s["at"], "read": False})

    def unread(self, u):
        return sum(1 for n in NOTIFS if n["uid"] == u["id"] and not n["read"])

    def streak(self, days):
        n, d = 0, datetime.now().date()
        if d.isoformat() not in days:
            d -= timedelta(days=1)
        while d.isoformat() in days:
            n, d = n + 1, d - timedelta(days=1)
        best, run, prev = 0, 0, None
        for day in sorted(days):
            cur = datetime.fromisoformat(day).date()
            run = run + 1 if prev and cur - prev == timedelta(days=1) else 1
            best, prev = max(best, run), cur
        tiers = [("novice", "Новичок", "🌱", 0), ("fan", "Фанат", "🔥", 3), ("otaku", "Отаку", "⚡", 7),
                 ("legend", "Легенда", "👑", 30)]
        i = max(k for k, tr in enumerate(tiers) if n >= tr[3])
        tier = {"key": tiers[i][0], "name": tiers[i][1], "emoji": tiers[i][2], "from": tiers[i][3]}
        if i + 1 < len(tiers):
            tier["next"] = {"name": tiers[i + 1][1], "emoji": tiers[i + 1][2], "at": tiers[i + 1][3]}
        return {"n": n, "best": best, "days": n, "tier": tier, "up": str(datetime.now().date()) in days,
                "new_tier": n == tiers[i][3] and n > 0}

    def me(self, u):
        entries = LIST.get(u["id"], {})
        lists = [{"key": k, "title": v, "items": [self.card(TITLES[i], my_score=e["score"])
                                                   for i, e in entries.items() if e["status"] == k]}
                 for k, v in LISTS.items()]
        hist = reversed(list(HIST.get(u["id"], {}).items()))
        last = {}
        for (tid, s, ep), h in hist:
            last.setdefault(tid, self.card(TITLES[tid], ep=ep, s=s, tr=h["tr"], pos=h["pos"], dur=h["dur"], at=h["at"]))
        days = {}
        for h in HIST.get(u["id"], {}).values():
            d = datetime.fromtimestamp(h["at"]).date().isoformat()
            days[d] = days.get(d, 0) + 1
        act = {"days": days, "eps": len(HIST.get(u["id"], {})), "lists": len(entries), "active": len(days),
               "best": max(days.values(), default=0), "from": min(days, default=""), "to": max(days, default="")}
        return {"user": self.public(u), "streak": self.streak(days), "lists": lists,
                "history": list(last.values()), "activity": act}

    def public(self, u):
        return {k: u[k] for k in ("id", "name", "email", "avatar", "cover", "bio", "created_at")}

    def session_cookie(self, sid, age):
        return ("Set-Cookie", "sid=%s; Max-Age=%d; Path=/; HttpOnly" % (sid, age))

    def body(self):
        n = int(self.headers.get("Content-Length") or 0)
        try:
            return json.loads(self.rfile.read(n) or b"{}")
        except ValueError:
            return {}

    # ── routing ─────────────────────────────────────────────
    def do_GET(self):
        self.route({})

    def do_HEAD(self):
        self.route({})

    def do_POST(self):
        self.route(self.body())

    def route(self, data):
        u = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query).items()}
        path = u.path
        try:
            with LOCK:
                if path.startswith("/api/"):
                    return self.api(path, q.get("a", ""), q, data)
            if path.startswith("/kodik/"):
                host = self.base()
                return self.send(200, [{"height": h, "url": "%s/video/%d.mp4" % (host, h)} for h in (360, 480, 720)])
            if path.startswith("/video/"):
                return self.video(path)
            if path.startswith("/img/"):
                return self.send(200, png(path), "image/png")
            if path.startswith("/anime/"):
                return self.send(200, b"<h1>Anime+</h1>", "text/html")
            self.send(404, {"error": "Не найдено"})
        except (BrokenPipeError, ConnectionResetError):
            pass

    def api(self, path, a, q, d):
        me = self.user()
        need = {"/api/app.php": {"me"}, "/api/list.php": {""}, "/api/history.php": {""},
                "/api/notify.php": {"list", "count", "read", "delete"}}
        if a in need.get(path, ()) and me is None:
            return self.send(401, {"error": "Войдите в аккаунт"})
        fn = getattr(self, path[5:-4] + "_" + (a or "post"), None)
        if fn is None:
            return self.send(404, {"error": "Неизвестное действие"})
        res = fn(me, q, d)
        if isinstance(res, tuple):
            return self.send(*res)
        self.send(200, res)

    # ── /api/app.php ───────────────────────────────────────
    def app_home(self, me, q, d):
        ts = list(TITLES.values())
        latest = sorted((t for t in ts if t["on_site"] and t["kind"] == "tv"), key=lambda t: -t["year"])
        return {"hero": [self.card(t) for t in sorted(ts, key=lambda t: -t["score"])[:3]],
                "latest": [self.card(t, episode=t["on_site"], voice="AniStar", shot=self.img("s%d_0" % t["id"]),
                                     updated_at=str(datetime.now().date())) for t in latest],
                "sections": [{"key": "ongoing", "title": "Онгоинги",
                              "items": [self.card(t) for t in ts if t["status"] == "ongoing"]},
                             {"key": "top", "title": "Лучшие",
                              "items": [self.card(t) for t in sorted(ts, key=lambda t: -t["score"])[:8]]},
                             {"key": "movies", "title": "Фильмы",
                              "items": [self.card(t) for t in ts if t["kind"] == "movie"]}]}

    def app_filters(self, me, q, d):
        count = lambda g: sum(1 for t in TITLES.values() if g in t["genres"])
        years = [t["year"] for t in TITLES.values()]
        return {"statuses": [{"k": k, "label": v} for k, v in STATUSES.items()],
                "orders": [{"k": "score", "label": "По рейтингу"}, {"k": "year", "label": "По году"},
                           {"k": "title", "label": "По названию"}],
                "kinds": [{"k": k, "label": v} for k, v in KINDS.items()],
                "durations": [{"k": "S", "label": "До 10 минут"}, {"k": "D", "label": "До 30 минут"},
                              {"k": "F", "label": "Больше 30 минут"}],
                "ratings": [{"k": "g", "label": "G"}, {"k": "pg", "label": "PG"}, {"k": "pg_13", "label": "PG-13"},
                            {"k": "r", "label": "R-17"}],
                "genres": {grp: [dict(g, count=count(g["id"])) for g in gs] for grp, gs in GENRES.items()},
                "quick": [1, 2, 4, 7],
                "seasons": [{"k": "%s_%d" % (s, y), "label": "%s %d" % (SEASONS[s], y)}
                            for y in range(max(years), min(years) - 1, -1) for s in SEASONS
                            if any(t["year"] == y and t["season"] == s for t in TITLES.values())],
                "year_min": min(years), "year_max": max(years)}

    def app_catalog(self, me, q, d):
        sets = lambda k: set(filter(None, q.get(k, "").split(",")))
        dur = lambda t: "S" if t["minutes"] <= 10 else "D" if t["minutes"] <= 30 else "F"
        text = q.get("q", "").lower()
        ts = [t for t in TITLES.values()
              if (not text or text in t["title"].lower() or text in t["original"].lower())
              and (not q.get("status") or t["status"] == q["status"])
              and (not sets("kind") or t["kind"] in sets("kind"))
              and all(int(g) in t["genres"] for g in sets("genre"))
              and (not sets("duration") or dur(t) in sets("duration"))
              and (not sets("rating") or t["rating"] in sets("rating"))
              and t["year"] >= int(q.get("from") or 0) and t["year"] <= int(q.get("to") or 9999)
              and (not q.get("season") or "%s_%d" % (t["season"], t["year"]) == q["season"])
              and t["score"] >= float(q.get("score") or 0)]
        order = q.get("order") if q.get("order") in ("year", "title") else "score"
        ts.sort(key=lambda t: t["title"] if order == "title" else -t[order])
        size, page = 6, max(1, int(q.get("page") or 1))
        return {"total": len(ts), "page": page, "pages": max(1, (len(ts) + size - 1) // size),
                "items": [self.card(t) for t in ts[(page - 1) * size:page * size]]}

    def app_title(self, me, q, d):
        t = TITLES.get(int(q.get("id") or 0))
        if t is None:
            return 404, {"error": "Тайтл не найден"}
        nxt = next((s for s in schedule_items() if s["id"] == t["id"] and s["at"] > time.time()), None)
        info = {"id": t["id"], "title": t["title"], "original": t["original"], "japanese": "アニメ %d" % t["id"],
                "poster": self.img("p%d" % t["id"]), "backdrop": self.img("b%d" % t["id"]),
                "description": describe(t),
                "screenshots": [self.img("s%d_%d" % (t["id"], i)) for i in range(4)],
                "genres": [GENRE[g] for g in t["genres"]], "studios": ["Студия %d" % (t["id"] % 3 + 1)],
                "kind": t["kind"], "kind_label": KINDS[t["kind"]], "status": t["status"],
                "status_label": STATUSES[t["status"]], "year": t["year"], "score": t["score"],
                "episodes": t["episodes"], "episodes_on_site": t["on_site"], "age": t["rating"].upper(),
                "duration": t["minutes"], "next_episode_at": nxt["at"] if nxt else 0, "url": self.url_of(t)}
        fr = [x for x in TITLES.values() if t["franchise"] and x["franchise"] == t["franchise"]]
        seasons = [{"id": x["id"], "n": n, "title": x["title"], "year": x["year"], "on_site": True}
                   for n, x in enumerate(fr, 1)]
        if seasons:
            seasons.append({"id": 900 + t["franchise"], "n": len(fr) + 1, "title": "Новый сезон", "on_site": False})
        similar = [self.card(x) for x in TITLES.values() if x is not t and set(x["genres"]) & set(t["genres"])]
        return {"title": info, "seasons": seasons, "translations": self.translations(t),
                "related": [self.card(x, relation="Продолжение" if x["id"] > t["id"] else "Предыстория")
                            for x in fr if x is not t],
                "characters": [{"id": t["id"] * 100 + i, "name": "Персонаж %d" % i, "image": self.img("c%d_%d" % (t["id"], i)),
                                "main": i < 2} for i in range(4)],
                "videos": [{"title": "Трейлер", "kind": "pv", "image": self.img("v%d" % t["id"]),
                            "url": self.base() + "/video/360.mp4"}],
                "similar": similar[:6], "next_episode": {"n": nxt["ep"], "at": nxt["at"]} if nxt else None}

    def app_resolve(self, me, q, d):
        t = next((t for t in TITLES.values() if t["slug"] == q.get("slug")), None)
        return (404, {"error": "Тайтл не найден"}) if t is None else {"id": t["id"]}

    def app_state(self, me, q, d):
        tid = int(q.get("id") or 0)
        if me is None:
            return {"signed_in": False}
        hist = [(k, h) for k, h in HIST.get(me["id"], {}).items() if k[0] == tid]
        last = hist[-1] if hist else None
        return {"signed_in": True, "list": LIST.get(me["id"], {}).get(tid),
                "history": self.card(TITLES[tid], ep=last[0][2], s=last[0][1], tr=last[1]["tr"], pos=last[1]["pos"],
                                     dur=last[1]["dur"], at=last[1]["at"]) if last else None}

    def app_me(self, me, q, d):
        return self.me(me)

    def app_schedule(self, me, q, d):
        names = ["Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота", "Воскресенье"]
        today = datetime.now().date()
        days = []
        for k in range(-1, 6):
            day = today + timedelta(days=k)
            items = [self.sched_item(s) for s in schedule_items()
                     if datetime.fromtimestamp(s["at"]).date() == day]
            label = {-1: "Вчера", 0: "Сегодня", 1: "Завтра"}.get(k, names[day.weekday()])
            days.append({"label": label, "date": day.strftime("%d.%m"), "items": sorted(items, key=lambda i: i["at"])})
        return {"days": days}

    def app_crash(self, me, q, d):
        CRASHES.append(d.get("text", ""))
        print("crash report:", d.get("text", ""), file=sys.stderr)
        return {"ok": True}

    # ── /api/auth.php ──────────────────────────────────────
    def auth_register(self, me, q, d):
        name, email, pw = (str(d.get(k, "")).strip() for k in ("name", "email", "password"))
        if not name or not email or not pw:
            return 400, {"error": "Заполните все поля"}
        if "@" not in email or "." not in email.split("@")[-1]:
            return 400, {"error": "Неверный адрес почты"}
        if len(pw) < 6:
            return 400, {"error": "Пароль должен быть не короче 6 символов"}
        if not d.get("agree"):
            return 400, {"error": "Примите правила сайта"}
        if any(u["email"] == email.lower() for u in USERS.values()):
            return 409, {"error": "Эта почта уже зарегистрирована"}
        uid = nid("user")
        USERS[uid] = {"id": uid, "name": name, "email": email.lower(), "password": pw, "avatar": self.img("a%d" % uid),
                      "cover": self.img("cv%d" % uid), "bio": "", "created_at": int(time.time())}
        return self.sign_in(USERS[uid])

    def auth_login(self, me, q, d):
        u = next((u for u in USERS.values() if u["email"] == str(d.get("email", "")).strip().lower()), None)
        if u is None or u["password"] != d.get("password"):
            return 401, {"error": "Неверная почта или пароль"}
        return self.sign_in(u)

    def sign_in(self, u):
        sid = secrets.token_hex(16)
        SESSIONS[sid] = u["id"]
        return 200, {"user": self.public(u)}, "application/json; charset=utf-8", [self.session_cookie(sid, 30 * 86400)]

    def auth_logout(self, me, q, d):
        SESSIONS.pop(self.sid(), None)
        return 200, {"ok": True}, "application/json; charset=utf-8", [self.session_cookie("", 0)]

    # ── lists, history ─────────────────────────────────────
    def list_post(self, me, q, d):
        tid, status = int(d.get("id") or 0), d.get("status") or ""
        if tid not in TITLES:
            return 404, {"error": "Тайтл не найден"}
        if status and status not in LISTS:
            return 400, {"error": "Неизвестный список"}
        mine = LIST.setdefault(me["id"], {})
        if not status:
            mine.pop(tid, None)
            return {"id": tid, "state": None, "score": 0}
        score = int(d["score"]) if "score" in d else mine.get(tid, {}).get("score", 0)
        mine[tid] = {"status": status, "score": max(0, min(10, score))}
        self.notify_out(me)
        return {"id": tid, "state": status, "score": mine[tid]["score"]}

    def history_post(self, me, q, d):
        tid = int(d.get("id") or 0)
        if tid not in TITLES:
            return 404, {"error": "Тайтл не найден"}
        mine, key = HIST.setdefault(me["id"], {}), (tid, str(d.get("s", "")), int(d.get("ep") or 0))
        mine.pop(key, None)  # the newest entry goes last
        mine[key] = {
            "tr": int(d.get("t") or 0), "pos": int(d.get("pos") or 0), "dur": int(d.get("dur") or 0), "at": int(time.time())}
        return {"ok": True}

    # ── /api/notify.php ────────────────────────────────────
    def notify_list(self, me, q, d):
        self.notify_out(me)
        kind = q.get("kind", "")
        items = [{k: v for k, v in n.items() if k != "uid"} for n in reversed(NOTIFS)
                 if n["uid"] == me["id"] and (not kind or n["kind"] == kind)]
        listed = LIST.get(me["id"], {})
        up = [self.sched_item(s) for s in sorted(schedule_items(), key=lambda s: s["at"])
              if s["id"] in listed and s["at"] > time.time()]
        return {"items": items, "upcoming": up}

    def notify_count(self, me, q, d):
        self.notify_out(me)
        return {"unread": self.unread(me)}

    def notify_read(self, me, q, d):
        for n in NOTIFS:
            if n["uid"] == me["id"]:
                n["read"] = True
        return {"unread": 0}

    def notify_delete(self, me, q, d):
        NOTIFS[:] = [n for n in NOTIFS if not (n["uid"] == me["id"] and n["id"] == int(d.get("id") or 0))]
        return {"unread": self.unread(me)}

    # ── /api/chat.php ──────────────────────────────────────
    def chat_list(self, me, q, d):
        room, after = q.get("room", ""), int(q.get("after") or 0)
        seen = SEEN.setdefault(room, {})
        seen[me["id"] if me else "ip"] = time.time()
        here = sum(1 for t in seen.values() if time.time() - t < 60)
        items = [dict({k: v for k, v in m.items() if k != "room"}, own=bool(me and m["uid"] == me["id"]))
                 for m in CHAT if m["room"] == room and m["id"] > after]
        return {"items": items, "deleted": [], "here": here}

    def chat_send(self, me, q, d):
        if me is None:
            return 401, {"error": "Войдите, чтобы писать в обсуждении"}
        text, room = str(d.get("text", "")).strip(), str(d.get("room", ""))
        if not text:
            return 400, {"error": "Введите сообщение"}
        # the last message of someone else in this room is the one answered
        prev = next((m for m in reversed(CHAT) if m["room"] == room and m["uid"] != me["id"]), None)
        m = {"id": nid("chat"), "room": room, "uid": me["id"], "name": me["name"], "avatar": me["avatar"],
             "text": text[:1000], "at": int(time.time()),
             "reply": {"id": prev["id"], "name": prev["name"], "text": prev["text"][:80]} if prev else None}
        CHAT.append(m)
        if prev:
            t = TITLES.get(int(room[1:]) if room[1:].isdigit() else 0)
            NOTIFS.append({"id": nid("notif"), "uid": prev["uid"], "kind": "reply", "title": me["name"],
                           "body": text[:120], "url": self.url_of(t) if t else "", "image": me["avatar"],
                           "at": m["at"], "read": False})
        return {"ok": True, "id": m["id"]}

    # ── /api/skip.php ──────────────────────────────────────
    def skip_post(self, me, q, d):
        ep = int(q.get("ep") or 0)
        if int(q.get("id") or 0) not in TITLES or ep < 1:
            return 404, {"error": "Нет данных"}
        return {"op": [2.0, 8.0], "ed": [VIDEO_LEN - 6, VIDEO_LEN], "len": VIDEO_LEN, "exact": True}

    # ── files ──────────────────────────────────────────────
    def video(self, path):
        f = os.path.join(VIDEOS, os.path.basename(path))
        if not os.path.isfile(f):
            return self.send(404, {"error": "Нет видео"})
        size = os.path.getsize(f)
        a, b, code = 0, size - 1, 200
        rng = self.headers.get("Range", "")
        if rng.startswith("bytes="):
            x, _, y = rng[6:].partition("-")
            a, b, code = int(x or 0), min(size - 1, int(y) if y else size - 1), 206
        with open(f, "rb") as fh:
            fh.seek(a)
            data = fh.read(b - a + 1)
        extra = [("Accept-Ranges", "bytes")] + ([("Content-Range", "bytes %d-%d/%d" % (a, b, size))] if code == 206 else [])
        self.send(code, data, "video/mp4", extra)

    def log_message(self, fmt, *args):
        pass


def png(path, cache={}):
    """A one-colour PNG; the colour comes from the path, the size from its first letter."""
    if path not in cache:
        name = os.path.basename(path)
        w, h = {"p": (200, 300), "b": (640, 360), "s": (320, 180), "v": (320, 180)}.get(name[:1], (96, 96))
        rgb = bytes((zlib.crc32(path.encode()) >> s & 0xFF) // 2 + 64 for s in (0, 8, 16))
        raw = (b"\0" + rgb * w) * h
        chunk = lambda k, data: struct.pack(">I", len(data)) + k + data + struct.pack(">I", zlib.crc32(k + data))
        cache[path] = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
                       + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))
    return cache[path]


VIDEO_LEN = 90.0
VIDEOS = tempfile.mkdtemp(prefix="site-video-")


def make_videos():
    if not shutil.which("ffmpeg"):
        print("ffmpeg not found: no videos", file=sys.stderr)
        return
    for h in (360, 480, 720):
        subprocess.run(["ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
                        "testsrc2=size=%dx%d:rate=25" % (h * 16 // 9 // 2 * 2, h), "-f", "lavfi", "-i",
                        "sine=frequency=440:sample_rate=44100", "-t", str(VIDEO_LEN), "-c:v", "libx264",
                        "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", "-movflags", "+faststart",
                        os.path.join(VIDEOS, "%d.mp4" % h)], check=False)


def seed_chat():
    """Two earlier visitors talk on the first title's page."""
    for uid, name, text in ((-1, "Мику", "Кто уже смотрел последнюю серию?"), (-2, "Рен", "Я! Концовка отличная.")):
        CHAT.append({"id": nid("chat"), "room": "a1", "uid": uid, "name": name, "avatar": "/img/a%d.png" % -uid,
                     "text": text, "at": NOW - 600, "reply": None})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    make_videos()
    seed_chat()
    print("site stand-in on http://127.0.0.1:%d" % port, file=sys.stderr)
    ThreadingHTTPServer(("127.0.0.1", port), Site).serve_forever()
