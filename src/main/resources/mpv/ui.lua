-- Экранный интерфейс плеера: заголовок, строки загрузки и сообщений, панель кнопок
-- и списки (серии, части, озвучки, источники, настройки). Обмен с приложением —
-- script-message "ap-*".
local utils = require "mp.utils"

local S = {
    title = "", sub = "", has_next = false, next_name = "",
    voices = {}, voice = "", eps = {}, part = "", ep = "", parts = {},
    sources = {}, source = "", loading = false, msg = "", fs = false,
    dir = "", quality = "auto", style = "sharp", autonext = true, autoskip = false,
    norm = false, skipend = false, speed = "1", op = nil, ed = nil,
    skipped_op = false, skipped_ed = false, unpause = false, panel = nil, sel = 1, top = 1, moved = 0,
}
local osd = mp.create_osd_overlay("ass-events")
local LINE, ROWS = 30, 14
local QUALITIES = { "off", "auto", "low", "medium", "high", "ultra" }
local QNAMES = { off = "выкл.", auto = "авто", low = "низкое", medium = "среднее", high = "высокое", ultra = "максимум" }
local SPEEDS = { "0.75", "1", "1.25", "1.5", "2" }

local function split(s, sep)
    local out = {}
    if s == nil or s == "" then return out end
    for part in (s .. sep):gmatch("(.-)" .. sep) do out[#out + 1] = part end
    return out
end

local function fields(s) return split(s, "\31") end
local function flag(b) return b and "1" or "0" end
local function send(...) mp.commandv("script-message", ...) end
local function esc(s) return (tostring(s):gsub("\\", "\\\\"):gsub("{", "\\{"):gsub("\n", " ")) end

local function index_of(list, v)
    for i, x in ipairs(list) do if x == v then return i end end
    return 1
end

-- Шейдеры: существующие файлы из каталога по качеству и стилю.
local SIZES = { low = "S", medium = "M", high = "L", ultra = "VL" }
local function apply_shaders()
    local q = S.quality
    if q == "auto" then
        local h = mp.get_property_number("height", 720)
        q = h <= 480 and "medium" or "low"
    end
    local names = {}
    local size = SIZES[q]
    if size then
        if S.style == "soft" then
            names = { "Anime4K_Clamp_Highlights.glsl", "Anime4K_Restore_CNN_Soft_" .. size .. ".glsl",
                      "Anime4K_Upscale_Denoise_CNN_x2_VL.glsl", "Anime4K_AutoDownscalePre_x2.glsl" }
        else
            names = { "Anime4K_Clamp_Highlights.glsl", "Anime4K_Upscale_CNN_x2_" .. size .. ".glsl",
                      "Anime4K_AutoDownscalePre_x2.glsl", (size == "S" or size == "M") and "ArtCNN_C4F16_DS.glsl" or "ArtCNN_C4F32_DS.glsl" }
        end
    end
    local files = {}
    for _, n in ipairs(names) do
        local f = S.dir .. "/" .. n
        if utils.file_info(f) then files[#files + 1] = f end
    end
    mp.set_property_native("glsl-shaders", files)
end

local function apply_prefs()
    mp.set_property("speed", S.speed)
    mp.set_property("af", S.norm and "lavfi=[dynaudnorm]" or "")
    apply_shaders()
end

-- Списки панелей: { подпись, действие }.
local function items()
    local out = {}
    if S.panel == "episodes" then
        for _, e in ipairs(S.eps) do
            local f = fields(e)
            local label = "Серия " .. f[1] .. ((f[2] or "") ~= "" and (" · " .. f[2]) or "")
            out[#out + 1] = { label, function() send("ap-jump", S.part, f[1]) end, f[1] == S.ep }
        end
    elseif S.panel == "parts" then
        for _, p in ipairs(S.parts) do
            local f = fields(p)
            out[#out + 1] = { f[2], function() send("ap-part", f[1]); S.part = f[1]; S.panel = "episodes" end, f[1] == S.part }
        end
    elseif S.panel == "voices" then
        for _, v in ipairs(S.voices) do
            local f = fields(v)
            out[#out + 1] = { f[2] .. " · " .. f[3] .. " эп." .. (f[4] == "1" and " · новая" or ""),
                              function() send("ap-voice", f[1]) end, f[1] == S.voice }
        end
    elseif S.panel == "sources" then
        for _, h in ipairs(S.sources) do
            out[#out + 1] = { h .. "p", function() send("ap-source", h) end, h == S.source }
        end
    elseif S.panel == "settings" then
        local function cycle(list, v) return list[index_of(list, v) % #list + 1] end
        out = {
            { "Качество: " .. (QNAMES[S.quality] or S.quality), function()
                S.quality = cycle(QUALITIES, S.quality); send("ap-quality", S.quality); apply_shaders() end },
            { "Стиль: " .. (S.style == "soft" and "мягкий" or "чёткий"), function()
                S.style = S.style == "soft" and "sharp" or "soft"; send("ap-style", S.style); apply_shaders() end },
            { "Скорость: " .. S.speed .. "x", function()
                S.speed = cycle(SPEEDS, S.speed); send("ap-speed", S.speed); apply_prefs() end },
            { "Нормализация звука: " .. (S.norm and "вкл." or "выкл."), function()
                S.norm = not S.norm; send("ap-norm", flag(S.norm)); apply_prefs() end },
            { "Автопереход: " .. (S.autonext and "вкл." or "выкл."), function()
                S.autonext = not S.autonext; send("ap-autonext", flag(S.autonext)) end },
            { "Пропуск опенинга: " .. (S.autoskip and "вкл." or "выкл."), function()
                S.autoskip = not S.autoskip; send("ap-autoskip", flag(S.autoskip)) end },
            { "Пропуск концовки: " .. (S.skipend and "вкл." or "выкл."), function()
                S.skipend = not S.skipend; send("ap-skipend", flag(S.skipend)) end },
        }
    end
    return out
end

local function open_panel(name)
    S.panel = S.panel ~= name and name or nil
    S.sel, S.top = 1, 1
    for i, it in ipairs(items()) do if it[3] then S.sel = i end end
    S.top = math.max(1, S.sel - ROWS + 1)
end

local function next_ep() if S.has_next then send("ap-next") end end

-- Кнопки нижней панели.
local BUTTONS = {
    { "Пауза", function() mp.commandv("cycle", "pause") end },
    { "Далее", next_ep },
    { "Серии", function() open_panel("episodes") end },
    { "Части", function() open_panel("parts") end },
    { "Озвучка", function() open_panel("voices") end },
    { "Источник", function() open_panel("sources") end },
    { "Настройки", function() open_panel("settings") end },
    { "Экран", function() send("ap-toggle-fs") end },
    { "Назад", function() send("ap-back") end },
}

local function clock(t)
    t = math.floor(t or 0)
    return string.format("%d:%02d", math.floor(t / 60), t % 60)
end

local function render()
    local w, h = mp.get_osd_size()
    if not w or w == 0 then return end
    osd.res_x, osd.res_y = w, h
    local a = {}
    local function text(x, y, s, size, color)
        a[#a + 1] = string.format("{\\an7\\pos(%d,%d)\\fs%d\\bord2\\3c&H000000&\\1c&H%s&}%s", x, y, size, color or "FFFFFF", esc(s))
    end
    local show = S.panel or S.loading or S.msg ~= "" or mp.get_property_bool("pause") or mp.get_time() - S.moved < 3
    if S.loading then text(w / 2 - 60, h / 2 - 20, "Загрузка…", 30) end
    if S.msg ~= "" then text(40, h / 2 + 30, S.msg, 26, "7070FF") end
    if show then
        text(30, 20, S.title, 30)
        text(30, 58, S.sub, 22, "C8C8C8")
        local pos, dur = mp.get_property_number("time-pos", 0), mp.get_property_number("duration", 0)
        text(30, h - 90, clock(pos) .. " / " .. clock(dur) .. (S.has_next and ("   Дальше: " .. S.next_name) or ""), 22)
        local slot = (w - 60) / #BUTTONS
        for i, b in ipairs(BUTTONS) do text(30 + (i - 1) * slot, h - 50, "[" .. b[1] .. "]", 20, "FFD08A") end
    end
    if S.panel then
        local list = items()
        for i = S.top, math.min(#list, S.top + ROWS - 1) do
            local it = list[i]
            local color = i == S.sel and "00D7FF" or (it[3] and "8AFF8A" or "FFFFFF")
            text(w - 420, 100 + (i - S.top) * LINE, (it[3] and "▶ " or "  ") .. it[1], 22, color)
        end
    end
    osd.data = table.concat(a, "\n")
    osd:update()
end

local function move(d)
    local n = #items()
    if n == 0 then return end
    S.sel = math.max(1, math.min(n, S.sel + d))
    if S.sel < S.top then S.top = S.sel end
    if S.sel > S.top + ROWS - 1 then S.top = S.sel - ROWS + 1 end
    render()
end

local function pick()
    local it = items()[S.sel]
    if not it then return end
    local panel = S.panel
    it[2]()
    if S.panel == panel and panel ~= "settings" then S.panel = nil end
    render()
end

local function click()
    local w, h = mp.get_osd_size()
    local m = mp.get_property_native("mouse-pos") or {}
    local x, y = m.x or 0, m.y or 0
    S.moved = mp.get_time()
    if S.panel and x >= w - 420 and y >= 100 then
        local i = S.top + math.floor((y - 100) / LINE)
        if i <= #items() then S.sel = i; return pick() end
    end
    if y >= h - 55 and y <= h - 20 then
        local b = BUTTONS[math.floor((x - 30) / ((w - 60) / #BUTTONS)) + 1]
        if b and x >= 30 then b[2](); return render() end
    end
    if S.panel then S.panel = nil end
    render()
end

-- Сообщения от приложения.
local H = {}
H["ap-init"] = function(dir, q, an, as) S.dir, S.quality, S.autonext, S.autoskip = dir or "", q or "auto", an == "1", as == "1"; apply_shaders() end
H["ap-prefs"] = function(st, norm, se, sp) S.style, S.norm, S.skipend, S.speed = st or "sharp", norm == "1", se == "1", sp or "1"; apply_prefs() end
H["ap-meta"] = function(t, sub, hn, nn)
    S.title, S.sub, S.has_next, S.next_name = t or "", sub or "", hn == "1", nn or ""
    S.op, S.ed, S.skipped_op, S.skipped_ed, S.msg = nil, nil, false, false, ""
end
H["ap-voices"] = function(list, cur) S.voices, S.voice = split(list, "\30"), cur or "" end
H["ap-episodes"] = function(list, part, cur, parts)
    S.eps, S.part, S.parts = split(list, "\30"), part or "", split(parts, "\30")
    if cur and cur ~= "" then S.ep = cur end
end
H["ap-sources"] = function(list, cur) S.sources, S.source = split(list, ","), cur or "" end
H["ap-loading"] = function(v) S.loading = v == "1"; if S.loading then S.msg = "" end end
H["ap-msg"] = function(m) S.msg, S.loading = m or "", false end
H["ap-fs"] = function(v) S.fs = v == "1" end
H["ap-setq"] = function(q) S.quality = q or "auto"; apply_shaders() end
H["ap-leave"] = function() S.moved = 0 end
H["ap-skip"] = function(op, ed)
    local o, e = split(op, ","), split(ed, ",")
    S.op = #o == 2 and { tonumber(o[1]), tonumber(o[2]) } or nil
    S.ed = #e == 2 and { tonumber(e[1]), tonumber(e[2]) } or nil
end
for name, fn in pairs(H) do mp.register_script_message(name, function(...) fn(...); render() end) end

-- keep-open ставит паузу в конце файла: следующая по автопереходу серия её снимает.
mp.register_event("file-loaded", function()
    S.loading = false
    if S.unpause then S.unpause = false; mp.set_property_bool("pause", false) end
    apply_shaders(); render()
end)
mp.observe_property("eof-reached", "bool", function(_, eof) if eof and S.autonext and S.has_next then S.unpause = true; next_ep() end end)
mp.observe_property("volume", "number", function(_, v) if v then send("ap-volume", tostring(math.floor(v + 0.5))) end end)
mp.observe_property("mouse-pos", "native", function() S.moved = mp.get_time(); render() end)

-- Пропуск опенинга и переход к следующей серии на концовке.
mp.add_periodic_timer(0.5, function()
    local pos = mp.get_property_number("time-pos")
    if pos then
        if S.autoskip and S.op and not S.skipped_op and pos >= S.op[1] and pos < S.op[2] - 1 then
            S.skipped_op = true
            mp.commandv("seek", tostring(S.op[2]), "absolute+exact")
        end
        if S.skipend and S.ed and not S.skipped_ed and pos >= S.ed[1] and S.has_next then
            S.skipped_ed = true
            next_ep()
        end
    end
    render()
end)

-- Клавиши и мышь (стандартные привязки mpv отключены).
local keys = {
    MBTN_LEFT = click, ESC = function() if S.panel then S.panel = nil; render() else send("ap-back") end end,
    ENTER = function() if S.panel then pick() end end,
    WHEEL_UP = function() if S.panel then move(-1) else mp.commandv("add", "volume", "5") end end,
    WHEEL_DOWN = function() if S.panel then move(1) else mp.commandv("add", "volume", "-5") end end,
    j = function() move(1) end, k = function() move(-1) end,
    n = next_ep, e = function() open_panel("episodes"); render() end,
    p = function() open_panel("parts"); render() end, v = function() open_panel("voices"); render() end,
    s = function() open_panel("sources"); render() end, o = function() open_panel("settings"); render() end,
    f = function() send("ap-toggle-fs") end, SPACE = function() mp.commandv("cycle", "pause") end,
    LEFT = function() mp.commandv("seek", "-5") end, RIGHT = function() mp.commandv("seek", "5") end,
}
for key, fn in pairs(keys) do mp.add_forced_key_binding(key, "ap-" .. key, fn) end
