/*
 * jiekou.js - the working replacement of the app's server: the PHP backend under /jiekou/*.php
 * (39 endpoints) that cannot be had.
 *
 * Run:   node stubs/server/jiekou.js [port]      (port: first argument, else env PORT, else 8089)
 *        Node 20, built-in modules only. Listens on 127.0.0.1 and prints "listening on 127.0.0.1:<port>".
 * The app reaches it through the JVM proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>),
 * so requests carry absolute URLs of any host: routing is by path only, repeated slashes collapsed.
 * GET query and POST form body (x-www-form-urlencoded, UTF-8) are merged; every answer is compact JSON.
 *
 * Data: seeded from data.json next to this file (merchants as compact rows, menus from dish templates
 * applied to each merchant, accounts from one template) and kept in memory for the run; nothing is
 * written back. Every answer is computed from that store and the request.
 *
 * SMS: there is no gateway. user_forget_sms.php and order_sms.php make a random 6-digit code, print
 * "SMS to <phone>: <code>" on stdout and keep it; GET /sms?phone=<phone> (the phone's inbox) answers
 * {"phone":"<phone>","code":"<last code sent to it>"} ("code":null when none was sent).
 *
 * Other paths: /uploads/... serves images (every path maps onto one of the placeholder PNGs in img/,
 * uploaded avatars are served from memory); /download/<ver_name>.apk is the small file ver.php names.
 *
 * Decisions where the app's requests leave it open:
 * - Image fields are server-relative paths without leading slash ("uploads/sj/3.png"); user_img is
 *   "../uploads/head/<user_id>.<png|jpg>" after an upload, "../uploads/head/default.png" before.
 * - order_pay_states.php with paytype 3 (cash on delivery / pay at the shop) marks the order
 *   order_pay=1, so it lists under 已付款; Alipay orders are never paid here and stay under 待付款.
 * - Merchant money: balance sj_zfye = seed balance + amounts of processed orders - withdrawals; all of
 *   it can be withdrawn (sj_tqje = sj_zfye). sj_affairs tksj: 1 = last 7 days, 2 = last 30 days,
 *   3 = all time; the period applies to sales sj_zxse (processed orders, by order time) and to the
 *   withdrawals sj_tjze / info.
 * - Scores: ping_do ratings 1..3 count as r*5/3 on the 5-point scale; sj_fen1 (taste = flaor),
 *   sj_fen2 (service), sj_fen3 (environment) are the mean of the seed value (weight 10) and all comments;
 *   sj_pingfen is the mean of the three.
 * - Coordinates zb_w/zb_y: the numbers of both (a comma-joined pair is fine); the one smaller in
 *   magnitude is the latitude. Missing ones mean data.json's center.
 */
'use strict';
const http = require('http'), fs = require('fs'), path = require('path'), crypto = require('crypto');

let PORT = +(process.argv[2] || process.env.PORT || 8089);
const D = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const DAY = 864e5, NOW = Date.now(), DEFAULT_HEAD = '../uploads/head/default.png';
const pad = (n, w = 2) => String(n).padStart(w, '0');
const stamp = (t = Date.now()) => { const d = new Date(t);
  return `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())} ${pad(d.getHours())}:${pad(d.getMinutes())}:${pad(d.getSeconds())}`; };
const num = x => String(Math.round(x * 100) / 100);            // 56 -> "56", 12.5 -> "12.5"
const f1 = x => (Math.round(x * 10) / 10).toFixed(1);           // score "4.5"
const pick = (o, keys) => Object.fromEntries(keys.split(' ').map(k => [k, o[k]]));
const ok = (extra) => ({ states: 'success', ...extra });
const err = msg => ({ states: 'error', msg });
const ERRORS = { states: 'errors' };                             // sj_drawing*: compared whole by the app

// ---------------------------------------------------------------- store
const circles = {};
D.districts.forEach(d => d.sq.forEach(s => { circles[s.id] = { ...s, qy: d.qy_name }; }));
const catName = {};
Object.values(D.categories).forEach(l => l.forEach(c => { catName[c.cate_id] = c.cate_name; }));
const M = {}, dishes = {}, sg = {}, A = D.account;
const merchants = D.merchants.map(([name, kind, ben, cate, sqId, lat, lng, nocard, tags, rjxf, zjcj, score, yhxx], i) => {
  const id = i + 1, sq = circles[sqId], base = [score + .2, score - .1, score - .1].map(x => Math.min(5, x));
  const city = /区$/.test(sq.qy) ? '长沙市' + sq.qy : '';
  const m = M[id] = { sj_id: String(id), sj_name: name, sj_category: String(kind), ben: !!ben, cate_id: String(cate),
    sq_id: String(sqId), lat, lng, sj_nocard: nocard, sj_rjxf: String(rjxf), sj_zjcj: String(zjcj), sj_yhxx: yhxx,
    sj_pingfen: f1(score), base, sj_fen1: f1(base[0]), sj_fen2: f1(base[1]), sj_fen3: f1(base[2]),
    sj_tel: `0731-8${pad(4100000 + id * 13, 7)}`, sj_address: `${city}${sq.name}${id * 7 % 180 + 8}号`,
    sj_pic: `uploads/sj/${id}.png`, sj_toppic: `uploads/sj/${id}_top.png`, open: true,
    sj_phone: A.sj_phone_prefix + pad(id, 8), sj_pwd: A.sj_pwd, tkpwd: A.tkpwd, balance: A.balance, withdrawals: [] };
  [...tags].forEach((c, k) => { m['cate' + (k + 1)] = c === 'T' ? 'TRUE' : 'FALSE'; });
  m.sj_jianjie = `<p>${name}，${catName[cate]}，人均${rjxf}元。</p><p>地址：${m.sj_address}</p>`;
  m.sj_share = `我在哇生活发现了一家好店：${name}，地址：${m.sj_address}`;
  m.sj_tbsm = '图片仅供参考，请以实物为准';
  let seq = 0;   // menu: each group of the kind's templates, 3-4 dishes from a per-merchant offset
  m.groups = D.dishes[kind].map((g, gi) => {
    const n = g.items.length, k = Math.min(n, 3 + (id + gi) % 2);
    return { name: g.group, dishes: Array.from({ length: k }, (_, j) => {
      const [dn, price, unit, dOld, meno] = g.items[(id + j) % n], p = price + id % 3, did = String(id * 100 + ++seq);
      return dishes[did] = { id: did, sj_id: m.sj_id, name: dn, price: p, unit, oldprice: dOld ? num(p + dOld) : '', meno, pic: `uploads/cp/${did}.png` };
    }) };
  });
  return m;
});
D.flash_sale.forEach(g => { const id = String(g.cp_id);
  sg[id] = { id, sj_id: String(g.sj_id), name: g.caipin_name, price: g.caipin_price, oldprice: num(g.caipin_price_mark),
    zjcj: String(g.caipin_zjcj), meno: g.caipin_meno || '', pic: `uploads/sg/${id}.png` }; });
const users = D.users.map(u => ({ user_img: DEFAULT_HEAD, ...u }));
const userByTel = tel => users.find(u => u.user_tel === tel);
const merchantByPhone = p => merchants.find(m => m.sj_phone === p);
const orders = [], comments = [], follows = [], feedback = [], uploads = {}, inbox = {}, codes = {}, verified = new Set();

// ---------------------------------------------------------------- helpers
function userPos(q) {            // zb_w / zb_y, either order, or a comma-joined pair
  const v = `${q.zb_w || ''},${q.zb_y || ''}`.split(/[,，]/).map(parseFloat).filter(Number.isFinite);
  if (v.length < 2) return { lat: D.center[0], lng: D.center[1] };
  return Math.abs(v[0]) <= Math.abs(v[1]) ? { lat: v[0], lng: v[1] } : { lat: v[1], lng: v[0] };
}
function km(p, m) {              // haversine
  const r = Math.PI / 180, a = Math.sin((m.lat - p.lat) * r / 2) ** 2
    + Math.cos(p.lat * r) * Math.cos(m.lat * r) * Math.sin((m.lng - p.lng) * r / 2) ** 2;
  return 12742 * Math.asin(Math.sqrt(a));
}
// one merchant under every key name the endpoints use
function row(m, d) {
  return { ...m, id: m.sj_id, name: m.sj_name, renjun: m.sj_rjxf, dealcount: m.sj_zjcj, score: m.sj_pingfen,
    pic: m.sj_pic, distance: d == null ? '' : d.toFixed(2), sj_zuobiao: `${m.lat},${m.lng}` };
}
const CATES = 'cate1 cate2 cate3 cate4';
// kind: 1 dine-in, 2 takeaway (local-delivery ones only with ben=1), 3 local delivery, 0/"" all
const kindOk = (m, cat, ben) => cat === '1' ? m.sj_category === '1' : cat === '2' ? m.sj_category === '2' && m.ben === (ben === '1')
  : cat === '3' ? m.ben : true;
// sj_sort 1: cate_id is a category, 2: a business circle; empty cate_id or other sorts: no filter
const cateOk = (m, q) => !q.cate_id || (q.sj_sort === '1' ? m.cate_id === q.cate_id : q.sj_sort === '2' ? m.sq_id === q.cate_id : true);
function near(q, pred) {         // open merchants passing pred, nearest first: [[merchant, km], ...]
  const p = userPos(q);
  return merchants.filter(m => m.open && pred(m)).map(m => [m, km(p, m)]).sort((a, b) => a[1] - b[1] || a[0].sj_id - b[0].sj_id);
}
const page = (list, q, size = 10) => { const p = Math.max(1, parseInt(q.page, 10) || 1); return list.slice((p - 1) * size, p * size); };
const newest = list => list.slice().sort((a, b) => b.t - a.t || b.n - a.n);

function sendSms(phone, purpose) {
  const code = String(crypto.randomInt(100000, 1000000));
  codes[purpose + ':' + phone] = inbox[phone] = code;
  console.log(`SMS to ${phone}: ${code}`);
  return code;
}
const checkSms = (purpose, phone, code) => !!code && codes[purpose + ':' + phone] === code && delete codes[purpose + ':' + phone];

let orderSeq = 0;
function makeOrder(q, t = Date.now(), reservation = false) {
  const lines = [];
  for (const item of reservation ? [] : String(q.product_info || '').split('_').filter(Boolean)) {
    const [id, qty] = item.split('|'), d = dishes[id] || sg[id], n = parseInt(qty, 10);
    if (!d || !(n > 0)) return err('商品不存在：' + item);
    lines.push({ d, n });
  }
  const m = M[q.sj_id || (lines[0] && lines[0].d.sj_id)];
  if (!m) return err('商家不存在');
  const o = { order_code: stamp(t).replace(/\D/g, '') + pad(++orderSeq % 1000, 3), n: orderSeq, t, addtime: stamp(t),
    sj_id: m.sj_id, owner: q.link_tel || q.user_name || '', order_pay: '0', processed: 0, paytype: '', order_no: reservation ? '1' : '0',
    info: lines.map(({ d, n }) => ({ product_id: d.id, product_name: d.name, product_num: String(n), product_price: num(d.price) })),
    order_amount: num(lines.reduce((s, { d, n }) => s + d.price * n, 0)), order_num: String(lines.reduce((s, l) => s + l.n, 0)) };
  for (const k of 'user_name link_man link_tel link_address link_time link_sudu link_ren link_day order_flag meno add_time order_source'.split(' '))
    o[k] = q[k] == null ? '' : String(q[k]);
  if (reservation && o.link_day) o.link_time = `${o.link_day} ${o.link_time}`.trim();
  orders.push(o);
  return ok({ order_code: o.order_code });
}
function setPay(o, paytype) { o.paytype = String(paytype || ''); if (o.paytype === '3') o.order_pay = '1'; }
const findOrder = code => orders.find(o => o.order_code === code);

function money(m, period) {     // see the top comment
  const from = { 1: Date.now() - 7 * DAY, 2: Date.now() - 30 * DAY }[period] || 0, sum = (l, f) => l.reduce((s, x) => s + f(x), 0);
  const done = orders.filter(o => o.sj_id === m.sj_id && o.processed), taken = m.withdrawals.filter(w => w.t >= from);
  const balance = m.balance + sum(done, o => +o.order_amount) - sum(m.withdrawals, w => +w.tkje);
  return { balance, sales: sum(done.filter(o => o.t >= from), o => +o.order_amount), taken };
}
function rescore(m) {
  const cs = comments.filter(c => c.sj_id === m.sj_id), W = 10;
  const f = ['flaor', 'service', 'environment'].map((k, i) => (m.base[i] * W + cs.reduce((s, c) => s + c[k] * 5 / 3, 0)) / (W + cs.length));
  [m.sj_fen1, m.sj_fen2, m.sj_fen3] = f.map(f1);
  m.sj_pingfen = f1((f[0] + f[1] + f[2]) / 3);
}
function addComment(q, t = Date.now()) {
  const m = M[q.sj_id], r = ['flaor', 'environment', 'service'].map(k => String(q[k] || ''));
  if (!m) return err('商家不存在');
  if (!r.every(x => /^[123]$/.test(x))) return err('评分应为1-3');
  const alias = q.user_name || '', u = alias && users.find(x => x.user_alias === alias);
  comments.push({ sj_id: m.sj_id, user_name: alias, user_tel: u ? u.user_tel : '', riqi: q.riqi ? String(q.riqi).replace('T', ' ') : stamp(t),
    ping: q.ping || '', flaor: r[0], environment: r[1], service: r[2], t, n: comments.length });
  rescore(m);
  return ok();
}

// ---------------------------------------------------------------- seed records relative to now
D.orders.forEach(s => { const r = makeOrder(s, NOW - s.days_ago * DAY), o = findOrder(r.order_code);
  setPay(o, s.paytype); if (s.processed) o.processed = 1; });
D.withdrawals.forEach(w => { const t = NOW - w.days_ago * DAY; M[w.sj_id].withdrawals.push({ tkje: w.tkje, tksj: stamp(t), t }); });
D.comments.forEach(c => addComment(c, NOW - c.days_ago * DAY));

// ---------------------------------------------------------------- endpoints: /jiekou/<name>.php
const USER_KEYS = 'user_id user_alias user_tel user_sex user_email user_img user_kyje user_auto user_brithday';
const PROFILE = 'user_alias user_xinming user_sex user_brithday user_email'.split(' ');
const routes = {
  advert: () => D.ads.map(a => ({ src: a.src })),
  ver: () => ({ ver_name: D.version.ver_name, and_link: `http://127.0.0.1:${PORT}/download/${D.version.ver_name}.apk` }),
  shanghu1: q => q.sj_sort === '2'
    ? { meno: D.districts.map(d => ({ qy_name: d.qy_name, sq: d.sq.map(s => ({ sq_name: s.name, cate_id: String(s.id) })) })) }
    : { meno: (D.categories[q.sj_category] || [].concat(...Object.values(D.categories))).map(c => ({ cate_id: String(c.cate_id), cate_name: c.cate_name })) },

  login: q => { const u = userByTel(q.user_name || '');
    return u && q.user_pwd === u.user_pwd ? ok(pick(u, USER_KEYS)) : err('用户名或密码错误'); },
  register: q => {
    if (!/^\+?\d{5,15}$/.test(q.user_tel || '')) return err('请输入正确的手机号');
    if (!q.user_pwd) return err('请输入密码');
    if (userByTel(q.user_tel)) return err('该手机号已注册');
    const u = { user_id: String(Math.max(0, ...users.map(x => +x.user_id)) + 1), user_tel: q.user_tel, user_pwd: q.user_pwd,
      user_img: DEFAULT_HEAD, user_kyje: '0', user_auto: '0' };
    PROFILE.forEach(k => { u[k] = q[k] || ''; });
    users.push(u);
    return ok();
  },
  user_modify: q => { const u = userByTel(q.user_tel || '');
    if (!u) return err('用户不存在');
    PROFILE.forEach(k => { if (q[k] != null) u[k] = q[k]; });
    return ok(); },
  user_upload: q => {
    const u = userByTel(q.user_name || ''), img = Buffer.from(String(q.user_img || '').replace(/\s/g, ''), 'base64');
    if (!u) return err('用户不存在');
    const ext = img.slice(0, 4).equals(Buffer.from([0x89, 0x50, 0x4e, 0x47])) ? 'png' : img[0] === 0xff && img[1] === 0xd8 ? 'jpg' : '';
    if (!ext) return err('图片格式不正确');
    const key = `head/${u.user_id}.${ext}`;
    uploads[key] = { body: img, type: ext === 'png' ? 'image/png' : 'image/jpeg' };
    u.user_img = '../uploads/' + key;
    return ok({ user_img: u.user_img });
  },
  user_forget_sms: q => userByTel(q.phone || '') ? (sendSms(q.phone, 'forget'), ok()) : err('该手机号未注册'),
  user_forget: q => { const u = userByTel(q.phone || '');
    if (!u || !q.newpwd || !checkSms('forget', q.phone, q.sms)) return err('验证码错误');
    u.user_pwd = q.newpwd;
    return ok(); },

  shanghu2: q => page(near(q, m => kindOk(m, q.sj_category, q.ben) && cateOk(m, q)), q)
    .map(([m, d]) => pick(row(m, d), 'id name renjun dealcount score distance pic sj_toppic sj_category sj_nocard ' + CATES)),
  search: q => { const kw = String(q.keyword || '').trim();
    const hit = m => !kw || m.sj_name.includes(kw) || m.groups.some(g => g.dishes.some(d => d.name.includes(kw)));
    return { content: page(near(q, m => kindOk(m, q.sj_category) && hit(m)), q).map(([m, d]) =>
      ({ ...pick(row(m, d), 'sj_id sj_name sj_rjxf sj_zjcj sj_pingfen distance sj_pic sj_category sj_nocard ' + CATES),
        ...(m.ben ? { sj_category: '3' } : {}) })) }; },
  shanghu_zhou: q => { const max = parseFloat(q.distance) || 5;
    return page(near(q, () => true).filter(([, d]) => d <= max), q, parseInt(q.pageshows, 10) || 100)
      .map(([m, d]) => pick(row(m, d), 'id name renjun pic sj_toppic sj_category sj_zuobiao ' + CATES)); },
  shanghu_more: q => M[q.sj_id] ? { shangjia: [pick(row(M[q.sj_id]),
    'sj_name sj_pingfen sj_rjxf sj_zjcj sj_yhxx sj_tel sj_address sj_fen1 sj_fen2 sj_fen3 sj_share sj_jianjie sj_nocard')] }
    : { ...err('商家不存在'), shangjia: [] },
  sj_zuo: q => M[q.sj_id] ? pick(row(M[q.sj_id]), 'sj_name sj_rjxf pic sj_id sj_toppic sj_category sj_zuobiao ' + CATES) : err('商家不存在'),
  shanguser: q => {
    const u = users.find(x => x.user_id === q.user_id), m = M[q.sj_id];
    const i = follows.findIndex(f => f.user_id === q.user_id && f.sj_id === q.sj_id);
    if (!u || !m) return err('用户或商家不存在');
    if (q.act === 'add') { if (i < 0) follows.push({ user_id: u.user_id, sj_id: m.sj_id }); }
    else if (q.act === 'del') { if (i >= 0) follows.splice(i, 1); }
    else return err('未知操作');
    return ok(); },
  my_guanzhu: q => ({ guanzhu: follows.filter(f => f.user_id === q.user_id)
    .map(f => ({ ...pick(M[f.sj_id], 'sj_id sj_name sj_toppic sj_pic'), sj_yhxx: M[f.sj_id].sj_yhxx || '' })) }),
  bank_tehui: () => D.bank_offers.map(b => ({ yhq_code: b.yhq_code, meno: b.meno, ...pick(row(M[b.sj_id]), 'sj_pingfen sj_name pic') })),

  caipin: q => { const m = M[q.sj_id];
    if (!m) return { ...err('商家不存在'), caipin: [] };
    return { sj_caipin_num: String(m.groups.reduce((s, g) => s + g.dishes.length, 0)), sj_id: m.sj_id, sj_tel: m.sj_tel,
      caipin: m.groups.map(g => ({ name: g.name, content: g.dishes.map(d =>
        ({ caishiname: d.name, caipin_id: d.id, price: `${num(d.price)}/${d.unit}`, oldprice: d.oldprice, pic: d.pic })) })) }; },
  caipin_more: q => { const d = dishes[q.caipin_id] || sg[q.caipin_id], m = d && M[d.sj_id];
    return d ? { caipin: [{ caipin_name: d.name, caipin_meno: d.meno, caipin_price_mark: d.oldprice, caipin_price: num(d.price),
      ...pick(m, 'sj_name sj_address sj_pingfen sj_tbsm') }] } : { ...err('菜品不存在'), caipin: [] }; },
  shan: q => { const dist = new Map(near(q, m => cateOk(m, q)));
    return Object.values(sg).filter(g => dist.has(M[g.sj_id])).sort((a, b) => dist.get(M[a.sj_id]) - dist.get(M[b.sj_id]))
      .map(g => ({ cp_id: g.id, caipin_name: g.name, caipin_price: num(g.price), caipin_price_mark: g.oldprice, caipin_zjcj: g.zjcj,
        distance: dist.get(M[g.sj_id]).toFixed(2), pic: g.pic })); },
  ping: q => ({ ping: newest(comments.filter(c => c.sj_id === q.sj_id)).map(c => pick(c, 'user_name user_tel riqi ping flaor environment service')) }),
  ping_do: q => addComment(q),

  order_sms: q => { if (!q.phone) return { ...err('请输入手机号'), renzheng: 'FALSE' };
    if (verified.has(q.phone)) return ok({ renzheng: 'TRUE' });
    sendSms(q.phone, 'order');
    return ok({ renzheng: 'FALSE' }); },
  order_sms_do: q => checkSms('order', q.phone, q.sms) ? (verified.add(q.phone), ok()) : err('验证码错误'),
  order: q => makeOrder(q),
  order_no: q => makeOrder(q, Date.now(), true),
  order_pay_states: q => { const o = findOrder(q.order_code); if (!o) return err('订单不存在'); setPay(o, q.paytype); return ok(); },
  order_pay: q => { const who = q.user_name || '', paid = q.order_pay === '1' ? '1' : '0';
    return newest(orders.filter(o => o.order_pay === paid && who && o.owner === who)).map(o =>
      ({ ...pick(o, 'order_code order_amount order_num link_ren addtime sj_id order_no'), ...pick(M[o.sj_id], 'sj_pic sj_toppic') })); },
  order_info: q => { const o = findOrder(q.order_code);
    return o ? ok({ ...pick(o, 'order_code sj_id link_tel link_man link_ren order_amount link_time addtime link_address info'), link_sudu: o.link_sudu || null })
      : { ...err('订单不存在'), info: [] }; },
  order_del: q => { const i = orders.findIndex(o => o.order_code === q.order_code);
    if (i < 0) return err('订单不存在');
    orders.splice(i, 1);
    return ok(); },

  sj_login: q => { const m = merchantByPhone(q.sj_phone || '');
    return m && q.sj_pwd === m.sj_pwd ? ok(pick(row(m), 'sj_id sj_name sj_toppic pic sj_category ' + CATES)) : { states: 'error' }; },
  sj_return: q => { const m = merchantByPhone(q.sj_phone || '');
    if (!m) return err('商家不存在');
    m.push = { user_id: q.user_id || '', channelid: q.channelid || '' };
    return ok(); },
  sj_states: q => { const m = merchantByPhone(q.sj_phone || '');
    if (!m) return err('商家不存在');
    m.open = q.states === '1';
    return ok(); },
  sj_order: q => { const m = merchantByPhone(q.sj_phone || ''), flag = q.flag === '1' ? 1 : 0;
    if (!m) return { ...err('商家不存在'), sub: [] };
    return { sub: newest(orders.filter(o => o.sj_id === m.sj_id && o.processed === flag)).map(o =>
      ({ ...pick(o, 'order_code order_amount link_time addtime link_ren'), ...(o.link_address ? { link_address: o.link_address } : {}) })) }; },
  order_lql: q => { const o = findOrder(q.order_code);
    if (!o) return err('订单不存在');
    o.processed = 1;
    return ok(); },
  sj_affairs: q => { const m = merchantByPhone(q.sj_phone || '');
    if (!m) return err('商家不存在');
    const { balance, sales, taken } = money(m, q.tksj);
    return { sj_id: m.sj_id, sj_zfye: num(balance), sj_tqje: num(Math.max(0, balance)), sj_zxse: num(sales),
      sj_tjze: num(taken.reduce((s, w) => s + +w.tkje, 0)), info: newest(taken).map(w => pick(w, 'tkje tksj')) }; },
  sj_drawing: q => { const m = M[q.sj_id], amount = Number(q.tkje);
    if (!m || !q.tkpwd || q.tkpwd !== m.tkpwd || !(amount > 0) || amount > money(m).balance + 1e-9) return ERRORS;
    m.withdrawals.push({ tkje: num(amount), tksj: q.tksj || stamp(), t: Date.now() });
    return ok(); },
  sj_drawing_modify: q => { const m = M[q.sj_id];   // oldtkpwd = old password, tkpwd = new one
    if (!m || !q.oldtkpwd || q.oldtkpwd !== m.tkpwd || !q.tkpwd) return ERRORS;
    m.tkpwd = q.tkpwd;
    return ok(); },
  advice: q => { if (!String(q.meno || '').trim()) return { states: 'error' };
    feedback.push({ source: q.source || '', title: q.title || '', meno: q.meno, time: stamp() });
    return ok(); },
};

// ---------------------------------------------------------------- HTTP
const pngs = fs.readdirSync(path.join(__dirname, 'img')).filter(f => f.endsWith('.png')).sort()
  .map(f => fs.readFileSync(path.join(__dirname, 'img', f)));
const apk = Buffer.from(`placeholder update package ${D.version.ver_name}, not an installable APK\n`.repeat(4));
const hash = s => [...s].reduce((h, c) => (h * 31 + c.charCodeAt(0)) >>> 0, 7);

function answer(p, q) {          // -> [status, content type, body]
  const json = (o, status = 200) => [status, 'application/json; charset=utf-8', JSON.stringify(o)];
  let m;
  if ((m = /^\/jiekou\/(\w+)\.php$/.exec(p)) && Object.hasOwn(routes, m[1])) return json(routes[m[1]](q));
  if (p === '/sms') return json({ phone: q.phone || '', code: inbox[q.phone] || null });
  if (p === `/download/${D.version.ver_name}.apk`) return [200, 'application/vnd.android.package-archive', apk];
  if ((m = /\/uploads\/(.+)$/.exec(p))) {
    const up = uploads[m[1]];
    return up ? [200, up.type, up.body] : [200, 'image/png', pngs[hash(m[1]) % pngs.length]];
  }
  return json(err('not found: ' + p), 404);
}

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    const url = req.url.replace(/^[a-z][a-z0-9+.-]*:\/\/[^/?#]*/i, ''), qi = url.indexOf('?');
    const p = (qi < 0 ? url : url.slice(0, qi)).split('#')[0].replace(/\/{2,}/g, '/');
    const q = Object.fromEntries(new URLSearchParams(qi < 0 ? '' : url.slice(qi + 1)));
    if (chunks.length) for (const [k, v] of new URLSearchParams(Buffer.concat(chunks).toString('utf8'))) q[k] = v;
    let r;
    try { r = answer(p, q); } catch (e) { console.error(e); r = [500, 'application/json; charset=utf-8', JSON.stringify(err(String(e.message)))]; }
    const body = Buffer.isBuffer(r[2]) ? r[2] : Buffer.from(r[2], 'utf8');
    res.writeHead(r[0], { 'Content-Type': r[1], 'Content-Length': body.length });
    res.end(req.method === 'HEAD' ? undefined : body);
  });
});
server.listen(PORT, '127.0.0.1', () => { PORT = server.address().port; console.log(`listening on 127.0.0.1:${PORT}`); });
