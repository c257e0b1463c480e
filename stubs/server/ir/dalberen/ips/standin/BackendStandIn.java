// Stand-in for the company's IPS server (host.example:8027), which can't be had here: a small working replacement over HTTP on 127.0.0.1 for the app's tests and its start command; seeded from backend-seed.json.
package ir.dalberen.ips.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;

import ir.dalberen.ips.utils.JalaliDate;

/**
 * The server's calls as the app's Services make them (see the Services package), done over in-memory data
 * that every {@link #start()} loads afresh from the classpath resource {@code /backend-seed.json}.
 *
 * <p>Rules chosen here (the real server's are unknown):
 * <ul>
 * <li>Money is Rial, weight kg, sizes cm; dates are the JVM's default time zone, stored as "yyyy-MM-ddTHH:mm:ss".</li>
 * <li>Transport cost: the policy row with that from/to city whose fldFromWeight &lt;= weight &lt;= fldToWeight (first row
 *     wins, so a boundary weight takes the lighter band); its Small/Medium/Large/Ultra cost by L*W*H against the seed's
 *     volumeClasses (0 = small). No row: HTTP 404. Insurance = value * fldInsurenceCoeficent / 1000 (per mille), floored.</li>
 * <li>Gather cost: the gatherCosts row holding the weight with that fldVolumeKind (1..4), else "0".</li>
 * <li>A contract is distributable by agent A when its fldAgentOwnerID is A or a direct child of A.</li>
 * <li>A contract is an interchange (mobadelati) one for A when A owns it, it is not day-done nor delivered, and its
 *     receiver's city is not A's city. SetDayDone closes all of A's open (not day-done, not delivered) contracts and
 *     writes the gunny number on the parcels of the interchange ones.</li>
 * <li>Pickup: refused when delivered, pending for another agent, already owned by the agent, or (without
 *     AllowIntraFamilyTransfer) owned by the agent's parent, child or sibling. Approval makes the agent the owner.</li>
 * <li>InsertedContractModel answers: resultCode 0 with result true, or 1 with result false and a Persian errMessage.</li>
 * </ul>
 * JSON keys in requests are matched case-insensitively (like the ASP.NET server); answers use the app's Gson names.
 */
public final class BackendStandIn {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[] VOLUME_COSTS = {"fldSmallVolCost", "fldMediumVolCost", "fldLargeVolCost", "fldUltraVolCost"};
    private static final String BARCODE_NOT_FOUND = "بارکد یافت نشد";
    private static final String CONTRACT_NOT_FOUND = "بارنامه یافت نشد";
    private static final String ALREADY_DELIVERED = "قبلا تحویل شده است";

    private interface Route { Reply handle(JsonObject body); }
    private record Reply(int status, JsonElement body) { }
    private static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;
        BadRequest(String message) { super(message); }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private JsonObject settings;
    private JsonObject volumeClasses;
    private final List<JsonObject> cities = new ArrayList<>();
    private final List<JsonObject> agents = new ArrayList<>();
    private final List<JsonObject> operators = new ArrayList<>();
    private final List<JsonObject> gunnies = new ArrayList<>();
    private final List<JsonObject> policies = new ArrayList<>();
    private final List<JsonObject> gatherCosts = new ArrayList<>();
    private final List<JsonObject> contracts = new ArrayList<>();
    private final List<JsonObject> places = new ArrayList<>();
    private final List<JsonObject> manualDeliveries = new ArrayList<>();
    private final Map<Integer, LinkedHashSet<Integer>> pendingPickups = new HashMap<>();
    private final Map<Integer, LocalDate> dayDoneOn = new HashMap<>();
    private final Map<String, JsonElement> forced = new HashMap<>();

    private BackendStandIn() throws IOException {
        load();
        defineRoutes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Binds 127.0.0.1 on a free port, loads the seed afresh and starts serving. */
    public static BackendStandIn start() throws IOException {
        return new BackendStandIn();
    }

    /** "http://127.0.0.1:PORT/": the app appends "api/..." and "v2/reverse?". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() { server.stop(0); }

    /** From now on answers that path with HTTP 200 and that body, as a broken or foreign server would (for the app's error paths). */
    public synchronized void answer(String path, JsonElement body) { forced.put(key(path), body); }

    /** A copy of the stored contract (with its parcels) holding that parcel barcode, or null. */
    public synchronized JsonObject contractByBarcode(String barcode) {
        JsonObject c = byBarcode(barcode);
        return c == null ? null : c.deepCopy();
    }

    /** Copies of the JSON bodies received so far on that path, e.g. "api/Contract/SavePickupData" (a GET: its query). */
    public synchronized List<JsonObject> requests(String path) {
        return copies(received.getOrDefault(key(path), List.of()));
    }

    /** Contract numbers that agent has picked up and that wait for approval. */
    public synchronized List<Integer> pendingPickups(int agentId) {
        return new ArrayList<>(pendingPickups.getOrDefault(agentId, new LinkedHashSet<>()));
    }

    /** Copies of the stored manual deliveries, with their fldManualDeliveryID. */
    public synchronized List<JsonObject> manualDeliveries() {
        return copies(manualDeliveries);
    }

    private static List<JsonObject> copies(List<JsonObject> from) {
        return from.stream().map(JsonObject::deepCopy).toList();
    }

    // ---------------------------------------------------------------- seed

    private void load() throws IOException {
        JsonObject seed;
        try (InputStream in = BackendStandIn.class.getResourceAsStream("/backend-seed.json")) {
            if (in == null) throw new IOException("backend-seed.json is not on the classpath");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        settings = seed.getAsJsonObject("settings");
        volumeClasses = seed.getAsJsonObject("volumeClasses");
        addAll(seed, "cities", cities);
        addAll(seed, "agents", agents);
        addAll(seed, "operators", operators);
        addAll(seed, "gunnies", gunnies);
        addAll(seed, "pricingPolicies", policies);
        addAll(seed, "gatherCosts", gatherCosts);
        addAll(seed, "places", places);
        addAll(seed, "contracts", contracts);
        String today = LocalDate.now().toString(), yesterday = LocalDate.now().minusDays(1).toString();
        for (JsonObject c : contracts) {
            for (Map.Entry<String, JsonElement> e : c.entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString())
                    e.setValue(new JsonPrimitive(v.getAsString().replace("{today}", today).replace("{yesterday}", yesterday)));
            }
            hydrate(c);
        }
        JsonObject pending = seed.getAsJsonObject("pendingPickups");
        if (pending != null)
            for (Map.Entry<String, JsonElement> e : pending.entrySet()) {
                LinkedHashSet<Integer> nos = new LinkedHashSet<>();
                e.getValue().getAsJsonArray().forEach(n -> nos.add(n.getAsInt()));
                pendingPickups.put(Integer.parseInt(e.getKey()), nos);
            }
    }

    private static void addAll(JsonObject seed, String name, List<JsonObject> into) {
        JsonArray a = seed.getAsJsonArray(name);
        if (a != null) a.forEach(e -> into.add(e.getAsJsonObject()));
    }

    /** Fills what the seed and the app leave out: collector, parties' cities, parcels' links, Jalali time. */
    private void hydrate(JsonObject c) {
        JsonObject collector = operatorById(str(c, "fldCollectorId"));
        if (collector == null) collector = operatorById(str(obj(c, "fldCollector"), "fldOperatorId"));
        if (collector != null) {
            c.addProperty("fldCollectorId", str(collector, "fldOperatorId"));
            c.add("fldCollector", operatorView(collector));
        }
        for (String side : new String[]{"fldSender", "fldReceiver"}) {
            JsonObject party = obj(c, side);
            if (party == null) continue;
            int cityId = intOr(party, "fldCityId", intOr(obj(party, "fldCity"), "fldCityId", 0));
            JsonObject city = city(cityId);
            if (city != null) {
                party.addProperty("fldCityId", cityId);
                party.add("fldCity", city.deepCopy());
            }
            if (str(party, "fldPartyId") != null) c.addProperty(side + "Id", str(party, "fldPartyId"));
        }
        String gathered = str(c, "fldGatherTime");
        if (gathered != null && str(c, "fldGatherTimeJalali") == null)
            c.addProperty("fldGatherTimeJalali", jalali(LocalDateTime.parse(gathered)));
        for (JsonObject p : parcels(c)) {
            p.addProperty("fldContractId", str(c, "fldContractId"));
            if (get(p, "fldAgentOwnerID") == null) p.addProperty("fldAgentOwnerID", intOr(c, "fldAgentOwnerID", 0));
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void defineRoutes() {
        on("GET", "api/ExistHost", b -> ok(new JsonPrimitive(true)));
        on("POST", "api/Authenticate/authenticate", this::authenticate);
        on("POST", "api/Operators/GetAgentOprators", b -> listReply("getAgentOperatorsDto",
                select(operators, o -> intOr(o, "fldAgentId", 0) == reqInt(b, "fldAgentId")), this::operatorView));
        on("POST", "api/Agents/GetAgentChildren", b -> listReply("getAgentChildrenDto",
                children(reqInt(b, "FldParentAgentID")), a -> agentView(a, false)));
        on("GET", "api/Cities", b -> listReply("getCitiesDtos", cities, JsonObject::deepCopy));
        on("POST", "api/Cities", b -> listReply("getCitiesDtos",
                select(cities, c -> persian(str(c, "fldCityName")).contains(persian(Objects.toString(str(b, "searchKey"), "")))),
                JsonObject::deepCopy));
        on("POST", "api/Gunny", b -> listReply("getGunnyDtos",
                select(gunnies, g -> intOr(g, "fldAgentID", 0) == reqInt(b, "FldAgentID")), JsonObject::deepCopy));
        on("GET", "api/Settings", b -> ok(settings.deepCopy()));
        on("POST", "api/TransportPricingPolicy/GetTransportCost", this::transportCost);
        on("POST", "api/GatherCost", this::gatherCost);
        on("GET", "api/GatherCost", b -> listReply("getGatherCollectDtos", gatherCosts, JsonObject::deepCopy));
        on("POST", "api/ManualDelivery", this::saveManualDelivery);
        on("POST", "api/ManualDelivery/SaveManualDeliveryPosData", this::saveManualDeliveryPos);
        on("POST", "api/ManualDelivery/CheckDuplicatedBill", b -> {
            JsonObject r = new JsonObject();
            r.addProperty("isUnique", storedBill(b) == null);
            return ok(r);
        });
        on("POST", "api/Contract", this::createContract);
        on("POST", "api/Contract/GetByBarcode", this::getByBarcode);
        on("POST", "api/Contract/GetContractInfo", b -> {
            JsonObject c = byBarcode(str(b, "FldBarcode"));
            return c == null ? fail(BARCODE_NOT_FOUND) : contractReply(c);
        });
        on("POST", "api/Contract/SaveDistribute", this::saveDistribute);
        on("POST", "api/Contract/SaveReturn", this::saveReturn);
        on("POST", "api/Contract/SavePosData", this::savePosData);
        on("POST", "api/Contract/GetDailyGathering", this::dailyGathering);
        on("POST", "api/Contract/GetDistributingList", this::distributingList);
        on("POST", "api/Contract/GetAnyMobadelatiContract", b -> {
            int agent = reqInt(b, "FldAgentID");
            boolean any = contracts.stream().anyMatch(c -> isInterchange(c, agent));
            JsonObject r = new JsonObject();
            r.add("fldContract", inserted(null, any, null, 0)); // the app reads it with getString and parses it again
            return ok(r);
        });
        on("POST", "api/Contract/SetDayDone", this::setDayDone);
        on("POST", "api/Contract/GetContractForPickup", this::contractForPickup);
        on("POST", "api/Contract/SavePickupData", this::savePickupData);
        on("POST", "api/Contract/GetPickedupContracts", b -> listReply("fldContract",
                pendingContracts(reqInt(b, "fldAgentId")), JsonObject::deepCopy));
        on("POST", "api/Contract/ApprovePickupData", this::approvePickupData);
        on("POST", "api/Contract/SaveInterchangePickupData", this::saveInterchangePickupData);
        on("GET", "v2/reverse", this::reverseGeocode);
    }

    private void on(String method, String path, Route route) { routes.put(method + " " + key(path), route); }

    private static String key(String path) { return path.replaceAll("^/+|/+$", "").toLowerCase(Locale.ROOT); }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            boolean head = method.equals("HEAD");
            String path = key(ex.getRequestURI().getPath());
            byte[] raw = ex.getRequestBody().readAllBytes();
            Route route = routes.get((head ? "GET" : method) + " " + path);
            Reply reply;
            String apiKey = ex.getRequestHeaders().getFirst("Api-Key");
            if (forced.containsKey(path)) {
                reply = ok(forced.get(path));
            } else if (path.equals("v2/reverse") && (apiKey == null || apiKey.isBlank())) {
                reply = error(401, "Api-Key header is missing");
            } else if (route == null) {
                boolean known = routes.keySet().stream().anyMatch(k -> k.endsWith(" " + path));
                reply = known ? error(405, "method not allowed") : error(404, "not found: /" + path);
            } else {
                JsonObject body;
                try {
                    body = method.equals("POST") ? parseObject(new String(raw, StandardCharsets.UTF_8))
                            : query(ex.getRequestURI().getRawQuery());
                } catch (IOException | JsonParseException | IllegalStateException e) {
                    body = null;
                }
                if (body == null) {
                    reply = error(400, "bad JSON: one JSON object is expected");
                } else {
                    received.computeIfAbsent(path, k -> new ArrayList<>()).add(body.deepCopy());
                    try {
                        reply = route.handle(body);
                    } catch (BadRequest e) {
                        reply = error(400, e.getMessage());
                    } catch (RuntimeException e) {
                        reply = error(500, e.toString());
                    }
                }
            }
            byte[] out = GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(reply.status(), head ? -1 : out.length);
            if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } finally {
            ex.close();
        }
    }

    /** Strict parse (Gson's JsonParser is lenient): anything but one JSON object is refused. */
    private static JsonObject parseObject(String text) throws IOException {
        if (text.isBlank()) return new JsonObject();
        JsonReader reader = new JsonReader(new StringReader(text));
        JsonElement e = GSON.getAdapter(JsonElement.class).read(reader);
        if (reader.peek() != JsonToken.END_DOCUMENT || !e.isJsonObject()) return null;
        return e.getAsJsonObject();
    }

    private static JsonObject query(String rawQuery) {
        JsonObject q = new JsonObject();
        if (rawQuery != null)
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                q.addProperty(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        return q;
    }

    private static Reply ok(JsonElement body) { return new Reply(200, body); }

    private static Reply error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return new Reply(status, o);
    }

    private static Reply listReply(String name, List<JsonObject> items, Function<JsonObject, JsonObject> view) {
        JsonArray a = new JsonArray();
        items.forEach(i -> a.add(view.apply(i)));
        JsonObject o = new JsonObject();
        o.add(name, a);
        return ok(o);
    }

    /** InsertedContractModel. */
    private static JsonObject inserted(JsonObject contract, boolean result, String message, int code) {
        return answer("fldContract", contract, result, message, code);
    }

    private static JsonObject answer(String name, JsonObject item, boolean result, String message, int code) {
        JsonObject r = new JsonObject();
        r.add(name, item == null ? JsonNull.INSTANCE : item.deepCopy());
        r.addProperty("result", result);
        r.addProperty("errMessage", message);
        r.addProperty("resultCode", code);
        return r;
    }

    private static Reply contractReply(JsonObject c) { return ok(inserted(c, true, null, 0)); }

    private static Reply fail(String message) { return ok(inserted(null, false, message, 1)); }

    // ---------------------------------------------------------------- people, places, prices

    private Reply authenticate(JsonObject b) {
        String user = str(b, "fldUserName"), pass = str(b, "fldPassword");
        JsonObject op = first(operators, o -> user != null && user.equalsIgnoreCase(str(o, "fldUserName"))
                && Objects.equals(pass, str(o, "password")));
        if (op == null || !bool(op, "fldIsActive")) { // no token: the app says "wrong user name or password"
            JsonObject r = new JsonObject();
            r.addProperty("fldUserName", user);
            return ok(r);
        }
        JsonObject r = operatorView(op);
        r.add("fldAgent", agentView(agent(intOr(op, "fldAgentId", 0)), true));
        r.addProperty("fldDeviceImei", str(b, "fldDeviceIMEI"));
        byte[] t = new byte[24];
        random.nextBytes(t);
        r.addProperty("token", Base64.getUrlEncoder().withoutPadding().encodeToString(t));
        return ok(r);
    }

    private Reply transportCost(JsonObject b) {
        int from = reqInt(b, "fldFromCityId"), to = reqInt(b, "fldToCityId");
        double weight = reqDouble(b, "fldWeight");
        long value = (long) dbl(b, "fldValue", 0);
        if (weight < 0 || value < 0) throw new BadRequest("negative weight or value");
        JsonObject policy = first(policies, p -> intOr(p, "fldFromCityId", 0) == from
                && intOr(p, "fldToCityId", 0) == to && inRange(p, weight));
        if (policy == null) return error(404, "no transport pricing policy for this route and weight");
        long volume = (long) intOr(b, "fldLength", 0) * intOr(b, "fldWidth", 0) * intOr(b, "fldHeight", 0);
        JsonObject r = new JsonObject();
        r.addProperty("totalCost", intOr(policy, VOLUME_COSTS[volumeKind(volume) - 1], 0));
        r.addProperty("insuranceCost", value * intOr(settings, "fldInsurenceCoeficent", 0) / 1000);
        return ok(r);
    }

    /** 1 small, 2 medium, 3 large, 4 ultra, by the seed's volumeClasses (cm3). */
    private int volumeKind(long volume) {
        if (volume <= intOr(volumeClasses, "smallMax", 0)) return 1;
        if (volume <= intOr(volumeClasses, "mediumMax", 0)) return 2;
        return volume <= intOr(volumeClasses, "largeMax", 0) ? 3 : 4;
    }

    private static boolean inRange(JsonObject row, double weight) {
        return intOr(row, "fldFromWeight", 0) <= weight && weight <= intOr(row, "fldToWeight", 0);
    }

    private Reply gatherCost(JsonObject b) {
        int volume = reqInt(b, "volume");
        double weight = reqDouble(b, "weight");
        int cost = gatherCosts.stream().filter(g -> intOr(g, "fldVolumeKind", 0) == volume && inRange(g, weight))
                .findFirst().map(g -> intOr(g, "fldGatherCollectCost", 0)).orElse(0);
        JsonObject r = new JsonObject();
        r.addProperty("cost", String.valueOf(cost)); // the app reads it with getString + parseInt
        return ok(r);
    }

    /**
     * Answers with the fields of the nearest seeded place, not from map data as a real
     * reverse-geocoding service would. Distance is flat, with longitude scaled by cos(latitude):
     * at lat 60 a 1 degree longitude gap counts like 0.5 degree of latitude. With no places seeded
     * it answers HTTP 404.
     */
    private Reply reverseGeocode(JsonObject q) {
        double lat = reqDouble(q, "lat"), lng = reqDouble(q, "lng");
        double cos = Math.cos(Math.toRadians(lat));
        JsonObject nearest = places.stream().min(Comparator.comparingDouble(p -> {
            double dLat = dbl(p, "lat", 0) - lat, dLng = (dbl(p, "lng", 0) - lng) * cos;
            return dLat * dLat + dLng * dLng;
        })).orElse(null);
        if (nearest == null) return error(404, "no places");
        JsonObject r = nearest.deepCopy();
        r.remove("lat");
        r.remove("lng");
        r.addProperty("status", "OK");
        return ok(r);
    }

    // ---------------------------------------------------------------- manual deliveries

    private JsonObject storedBill(JsonObject b) {
        int no = intOr(b, "fldBillNo", 0);
        String series = str(b, "fldBillSeries");
        return first(manualDeliveries, m -> intOr(m, "fldBillNo", 0) == no && Objects.equals(series, str(m, "fldBillSeries")));
    }

    /** InsertedManualDeliveryModel. */
    private static Reply manualReply(JsonObject md, boolean result, String message) {
        return ok(answer("fldManualDelivery", md, result, message, result ? 0 : 1));
    }

    private Reply saveManualDelivery(JsonObject b) {
        if (intOr(b, "fldBillNo", 0) <= 0) return manualReply(null, false, "شماره قبض نامعتبر است");
        if (storedBill(b) != null) return manualReply(null, false, "این قبض قبلا ثبت شده است");
        JsonObject md = b.deepCopy();
        md.addProperty("fldManualDeliveryID", manualDeliveries.stream().mapToInt(m -> intOr(m, "fldManualDeliveryID", 0)).max().orElse(0) + 1);
        if (str(md, "fldDeliverTime") == null) md.addProperty("fldDeliverTime", now());
        manualDeliveries.add(md);
        return manualReply(md, true, null);
    }

    private Reply saveManualDeliveryPos(JsonObject b) {
        int id = intOr(b, "fldManualDeliveryID", 0);
        JsonObject md = first(manualDeliveries, m -> intOr(m, "fldManualDeliveryID", 0) == id);
        if (md == null) return manualReply(null, false, "تحویل دستی یافت نشد");
        for (String f : new String[]{"fldPaidMethod", "fldPosRefNum", "fldPosTerminalId", "fldPosCardNumber", "fldPosSuccess", "fldPosPayDate"})
            if (get(b, f) != null) md.add(f, get(b, f).deepCopy());
        return manualReply(md, true, null);
    }

    // ---------------------------------------------------------------- contracts

    private Reply createContract(JsonObject b) {
        List<JsonObject> newParcels = parcels(b);
        if (newParcels.isEmpty()) return fail("بارنامه هیچ بسته ای ندارد");
        String id = str(b, "fldContractId");
        if (id != null && byId(id) != null) return contractReply(byId(id)); // the same contract sent again
        Set<String> seen = new LinkedHashSet<>();
        for (JsonObject p : newParcels) {
            String bc = str(p, "fldBarcode");
            if (bc == null || !bc.matches("(?i)IP\\d{10}")) return fail("بارکد " + bc + " نامعتبر است");
            if (!seen.add(bc.toUpperCase(Locale.ROOT)) || byBarcode(bc) != null) return fail("بارکد " + bc + " قبلا ثبت شده است");
        }
        if (obj(b, "fldSender") == null || obj(b, "fldReceiver") == null) return fail("فرستنده یا گیرنده مشخص نشده است");
        JsonObject collector = operatorById(str(b, "fldCollectorId"));
        if (collector == null) collector = operatorById(str(obj(b, "fldCollector"), "fldOperatorId"));
        if (collector == null) return fail("اپراتور جمع آوری کننده نامعتبر است");

        JsonObject c = b.deepCopy();
        LocalDateTime now = LocalDateTime.now().withNano(0);
        int owner = intOr(c, "fldAgentOwnerID", 0) > 0 ? intOr(c, "fldAgentOwnerID", 0) : intOr(collector, "fldAgentId", 0);
        c.addProperty("fldContractId", id != null ? id : UUID.randomUUID().toString());
        c.addProperty("fldCollectorId", str(collector, "fldOperatorId"));
        c.remove("fldCollector");
        c.addProperty("fldAgentOwnerID", owner);
        c.addProperty("fldContractNo", contracts.stream().mapToInt(x -> intOr(x, "fldContractNo", 0)).max().orElse(100000) + 1);
        c.addProperty("fldTrackingNum", newTrackingNum(now));
        c.addProperty("fldDeliveryCode", 10000 + random.nextInt(90000));
        c.addProperty("fldGatherTime", now.format(TS));
        c.addProperty("fldGatherTimeJalali", jalali(now));
        c.addProperty("fldRegisterTime", now.format(TS));
        c.addProperty("fldDayDone", false);
        for (JsonObject p : parcels(c)) {
            if (str(p, "fldParcelId") == null) p.addProperty("fldParcelId", UUID.randomUUID().toString());
            p.addProperty("fldBarcode", str(p, "fldBarcode").toUpperCase(Locale.ROOT));
            p.addProperty("fldIsDelivered", false);
            p.addProperty("fldAgentOwnerID", owner);
            p.remove("isBarcodeScanned");
        }
        hydrate(c);
        contracts.add(c);
        return contractReply(c);
    }

    private String newTrackingNum(LocalDateTime now) {
        while (true) {
            String t = jalali(now).substring(0, 4) + String.format(Locale.ROOT, "%08d", random.nextInt(100_000_000));
            if (contracts.stream().noneMatch(c -> t.equals(str(c, "fldTrackingNum")))) return t;
        }
    }

    private Reply getByBarcode(JsonObject b) {
        JsonObject c = byBarcode(str(b, "FldBarcode"));
        if (c == null) return fail(BARCODE_NOT_FOUND);
        Integer agent = agentOf(str(b, "FldOwnerID"));
        if (agent == null) return fail("کاربر یا نمایندگی نامعتبر است");
        int owner = intOr(c, "fldAgentOwnerID", 0);
        if (owner != agent && parentOf(owner) != agent) return fail("این بارنامه مربوط به نمایندگی شما نیست");
        if (delivered(c)) return fail(ALREADY_DELIVERED);
        return contractReply(c);
    }

    private Reply saveDistribute(JsonObject b) {
        JsonObject c = contractOf(b);
        if (c == null) return fail(CONTRACT_NOT_FOUND);
        if (delivered(c)) return fail(ALREADY_DELIVERED);
        if (operatorById(str(b, "fldDistributorID")) == null) return fail("توزیع کننده نامعتبر است");
        c.addProperty("FldDeliverLatitude", dbl(b, "FldDeliverLatitude", 0));
        c.addProperty("FldDeliverLongitude", dbl(b, "FldDeliverLongitude", 0));
        for (String f : new String[]{"fldReceiverSignature", "FldReceiverMelliCode", "fldDeliveredTo", "fldDistributorID"})
            c.addProperty(f, str(b, f));
        int method = intOr(b, "fldPaidMethod", 0), returnCost = intOr(b, "fldReturnCost", 0);
        c.addProperty("fldPaidMethod", method);
        c.addProperty("fldReturnCost", returnCost);
        c.addProperty("fldDeliverTime", now());
        for (JsonObject p : parcels(c)) p.addProperty("fldIsDelivered", true);
        int due = intOr(c, "fldPaymentOnDelivery", 0) + returnCost;
        if (due > 0 && method != 1) { // cash now; a card payment (1) comes later with SavePosData
            c.addProperty("fldPaidCash", intOr(c, "fldPaidCash", 0) + due);
            c.addProperty("fldPaidMethod", 2);
        }
        return contractReply(c);
    }

    private Reply saveReturn(JsonObject b) {
        JsonObject c = contractOf(b);
        if (c == null) return fail(CONTRACT_NOT_FOUND);
        if (delivered(c)) return fail(ALREADY_DELIVERED);
        String kind = Objects.toString(str(b, "fldReturnSitKind"), "").toUpperCase(Locale.ROOT);
        if (!kind.equals("R") && !kind.equals("S")) return fail("نوع برگشت نامعتبر است");
        c.addProperty("fldReturnSitKind", kind);
        c.addProperty("fldReturnReasonID", intOr(b, "fldReturnReasonID", 0));
        c.addProperty("fldReturnDesc", str(b, "fldReturnDesc"));
        c.addProperty("fldReturnLatitude", dbl(b, "fldReturnLatitude", 0));
        c.addProperty("fldReturnLongitude", dbl(b, "fldReturnLongitude", 0));
        c.addProperty("fldReturnTime", now());
        c.addProperty("fldIsSendBack", kind.equals("S"));
        for (JsonObject p : parcels(c)) p.addProperty("fldIsReturned", true);
        return contractReply(c);
    }

    private Reply savePosData(JsonObject b) {
        JsonObject c = contractOf(b);
        if (c == null) return fail(CONTRACT_NOT_FOUND);
        String ref = str(b, "fldPosRefNum");
        boolean success = bool(b, "fldPosSuccess");
        boolean counted = success && ref != null && ref.equals(str(c, "fldPosRefNum")) && bool(c, "fldPosSuccess");
        for (String f : new String[]{"fldPosRefNum", "fldPosTerminalId", "fldPosCardNumber", "fldPosPayDate"})
            c.addProperty(f, str(b, f));
        c.addProperty("fldPosSuccess", success);
        c.addProperty("fldPaidMethod", 1);
        if (success && !counted) { // the same reference number twice is paid once
            int returnCost = intOr(b, "fldReturnCost", intOr(c, "fldReturnCost", 0));
            c.addProperty("fldPaidCash", intOr(c, "fldPaidCash", 0) + intOr(c, "fldPaymentOnDelivery", 0) + returnCost);
        }
        return contractReply(c);
    }

    private Reply dailyGathering(JsonObject b) {
        String date = day(str(b, "fldGatherTime"));
        if (date == null) throw new BadRequest("fldGatherTime (yyyy-MM-dd) is required");
        String collector = Objects.toString(str(b, "fldCollectorId"), "");
        int agent = intOr(b, "fldAgentId", 0);
        return listReply("fldContract", select(contracts, c -> date.equals(day(str(c, "fldGatherTime")))
                && (collector.isEmpty() ? agentOfOperator(str(c, "fldCollectorId")) == agent
                                        : collector.equalsIgnoreCase(str(c, "fldCollectorId")))), JsonObject::deepCopy);
    }

    private Reply distributingList(JsonObject b) {
        String date = day(str(b, "fldDeliverTime"));
        int agent = intOr(b, "fldAgentOwnerId", 0);
        String distributor = Objects.toString(str(b, "fldDistributorId"), "");
        Predicate<JsonObject> which = date == null
                ? c -> intOr(c, "fldAgentOwnerID", 0) == agent && bool(c, "fldDayDone") && !delivered(c)
                       && !"S".equals(str(c, "fldReturnSitKind"))
                : c -> date.equals(day(str(c, "fldDeliverTime"))) && (distributor.isEmpty()
                       ? intOr(c, "fldAgentOwnerID", 0) == agent || agentOfOperator(str(c, "fldDistributorID")) == agent
                       : distributor.equalsIgnoreCase(str(c, "fldDistributorID")));
        return listReply("fldContract", select(contracts, which), JsonObject::deepCopy);
    }

    private boolean isInterchange(JsonObject c, int agent) {
        JsonObject a = agent(agent);
        return a != null && intOr(c, "fldAgentOwnerID", 0) == agent && !bool(c, "fldDayDone") && !delivered(c)
                && intOr(obj(c, "fldReceiver"), "fldCityId", 0) != intOr(a, "fldCityId", 0);
    }

    private Reply setDayDone(JsonObject b) {
        Integer agent = intOrNull(b, "FldAgentID"), gunny = intOrNull(b, "FldGunnyNo");
        int code;
        if (agent == null || agent(agent) == null || (gunny != null && gunnies.stream().noneMatch(g ->
                intOr(g, "fldAgentID", 0) == agent && intOr(g, "fldGunnyNo", 0) == gunny))) {
            code = -1;
        } else {
            List<JsonObject> open = select(contracts, c -> intOr(c, "fldAgentOwnerID", 0) == agent && !bool(c, "fldDayDone") && !delivered(c));
            if (!open.isEmpty()) {
                for (JsonObject c : open) {
                    if (gunny != null && isInterchange(c, agent)) for (JsonObject p : parcels(c)) p.addProperty("fldGunnyNo", gunny);
                    c.addProperty("fldDayDone", true);
                }
                dayDoneOn.put(agent, LocalDate.now());
                code = 0;
            } else {
                code = LocalDate.now().equals(dayDoneOn.get(agent)) ? 1 : 2;
            }
        }
        return ok(inserted(null, code == 0, code == -1 ? "اطلاعات نامعتبر است" : null, code));
    }

    /** Why agent can't pick c up, or null. */
    private String pickupProblem(JsonObject c, int agent, boolean allowIntraFamily) {
        if (delivered(c)) return ALREADY_DELIVERED;
        Integer holder = pendingHolder(intOr(c, "fldContractNo", 0));
        if (holder != null && holder != agent) return "این بارنامه قبلا توسط نمایندگی دیگری برداشت شده است";
        int owner = intOr(c, "fldAgentOwnerID", 0);
        if (owner == agent) return "این بارنامه در اختیار همین نمایندگی است";
        boolean family = parentOf(owner) == agent || parentOf(agent) == owner
                || (parentOf(agent) != 0 && parentOf(agent) == parentOf(owner));
        if (!allowIntraFamily && family) return "انتقال بارنامه بین نمایندگی های یک مجموعه مجاز نیست";
        return null;
    }

    private Reply contractForPickup(JsonObject b) {
        JsonObject c = byBarcode(str(b, "FldBarcode"));
        if (c == null) return fail(BARCODE_NOT_FOUND);
        int agent = reqInt(b, "FldAgentID");
        if (agent(agent) == null) return fail("نمایندگی نامعتبر است");
        String problem = pickupProblem(c, agent, bool(b, "AllowIntraFamilyTransfer"));
        return problem != null ? fail(problem) : contractReply(c);
    }

    private Reply savePickupData(JsonObject b) {
        int agent = reqInt(b, "FldAgentID");
        if (agent(agent) == null) return fail("نمایندگی نامعتبر است");
        List<JsonObject> picked = new ArrayList<>();
        for (String no : contractNos(b)) {
            JsonObject c = byNo(no);
            if (c == null) return fail("بارنامه " + no + " یافت نشد");
            String problem = pickupProblem(c, agent, true);
            if (problem != null) return fail("بارنامه " + no + ": " + problem);
            picked.add(c);
        }
        LinkedHashSet<Integer> pending = bool(b, "DoClearCurrentPickups") ? new LinkedHashSet<>()
                : pendingPickups.getOrDefault(agent, new LinkedHashSet<>());
        picked.forEach(c -> pending.add(intOr(c, "fldContractNo", 0)));
        pendingPickups.put(agent, pending);
        return ok(inserted(null, true, null, 0));
    }

    private Reply approvePickupData(JsonObject b) {
        int agent = reqInt(b, "FldAgentID");
        List<JsonObject> pending = pendingContracts(agent);
        if (pending.isEmpty()) return fail("هیچ بارنامه برداشت شده ای برای تایید وجود ندارد");
        for (JsonObject c : pending) {
            c.addProperty("fldAgentOwnerID", agent);
            for (JsonObject p : parcels(c)) p.addProperty("fldAgentOwnerID", agent);
        }
        pendingPickups.remove(agent);
        return ok(inserted(null, true, null, 0));
    }

    private Reply saveInterchangePickupData(JsonObject b) {
        int agent = reqInt(b, "FldAgentID");
        JsonObject a = agent(agent);
        if (a == null) return fail("نمایندگی نامعتبر است");
        if (!bool(a, "fldCanInterchangePickup")) return fail("این نمایندگی مجاز به برداشت مبادلاتی نیست");
        List<String> nos = contractNos(b);
        if (nos.isEmpty()) return fail("هیچ بارنامه ای ارسال نشده است");
        List<String> unknown = nos.stream().filter(n -> byNo(n) == null).toList();
        if (!unknown.isEmpty()) return fail("بارنامه " + String.join("، ", unknown) + " یافت نشد");
        for (String no : nos)
            for (JsonObject p : parcels(byNo(no))) p.addProperty("fldInterchangePickup", String.valueOf(agent));
        return ok(inserted(null, true, null, 0));
    }

    // ---------------------------------------------------------------- lookups

    private static List<JsonObject> select(List<JsonObject> from, Predicate<JsonObject> which) {
        return from.stream().filter(which).toList();
    }

    private static JsonObject first(List<JsonObject> from, Predicate<JsonObject> which) {
        return from.stream().filter(which).findFirst().orElse(null);
    }

    private JsonObject city(int id) { return first(cities, c -> intOr(c, "fldCityId", 0) == id); }

    private JsonObject agent(int id) { return first(agents, a -> intOr(a, "fldAgentId", 0) == id); }

    private int parentOf(int agentId) { return intOr(agent(agentId), "fldParentID", 0); }

    private List<JsonObject> children(int parentId) {
        return select(agents, a -> parentId != 0 && intOr(a, "fldParentID", 0) == parentId);
    }

    private JsonObject operatorById(String id) {
        return id == null ? null : first(operators, o -> id.equalsIgnoreCase(str(o, "fldOperatorId")));
    }

    private int agentOfOperator(String operatorId) { return intOr(operatorById(operatorId), "fldAgentId", 0); }

    /** An operator id (what DistributeActivity sends as FldOwnerID) or a plain agent id, to the agent id. */
    private Integer agentOf(String ownerId) {
        JsonObject op = operatorById(ownerId);
        if (op != null) return intOr(op, "fldAgentId", 0);
        try {
            int id = Integer.parseInt(Objects.toString(ownerId, "").trim());
            return agent(id) != null ? id : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Public view of an operator: no password, with its agent (city, no family). */
    private JsonObject operatorView(JsonObject op) {
        JsonObject v = op.deepCopy();
        v.remove("password");
        v.add("fldAgent", agentView(agent(intOr(op, "fldAgentId", 0)), false));
        return v;
    }

    /** An agent with its city; with family: its parent (fldParent) and its children (tblAgents). */
    private JsonObject agentView(JsonObject a, boolean family) {
        if (a == null) return new JsonObject();
        JsonObject v = a.deepCopy();
        JsonObject city = city(intOr(a, "fldCityId", 0));
        if (city != null) v.add("fldCity", city.deepCopy());
        if (family) {
            JsonObject parent = agent(intOr(a, "fldParentID", 0));
            if (parent != null) v.add("fldParent", agentView(parent, false));
            JsonArray kids = new JsonArray();
            children(intOr(a, "fldAgentId", 0)).forEach(k -> kids.add(agentView(k, false)));
            v.add("tblAgents", kids);
        }
        return v;
    }

    private JsonObject byBarcode(String barcode) {
        String bc = Objects.toString(barcode, "").trim();
        return first(contracts, c -> parcels(c).stream().anyMatch(p -> bc.equalsIgnoreCase(str(p, "fldBarcode"))));
    }

    private JsonObject byId(String id) { return first(contracts, c -> id.equalsIgnoreCase(str(c, "fldContractId"))); }

    private JsonObject byNo(String no) { return first(contracts, c -> no.equals(str(c, "fldContractNo"))); }

    /** The stored contract a posted contract stands for: by fldContractId, else by its first parcel's barcode. */
    private JsonObject contractOf(JsonObject b) {
        String id = str(b, "fldContractId");
        if (id != null) return byId(id);
        List<JsonObject> ps = parcels(b);
        return ps.isEmpty() ? null : byBarcode(str(ps.get(0), "fldBarcode"));
    }

    private Integer pendingHolder(int contractNo) {
        return pendingPickups.entrySet().stream().filter(e -> e.getValue().contains(contractNo))
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    private List<JsonObject> pendingContracts(int agent) {
        List<JsonObject> out = new ArrayList<>();
        for (int no : pendingPickups.getOrDefault(agent, new LinkedHashSet<>())) {
            JsonObject c = byNo(String.valueOf(no));
            if (c != null) out.add(c);
        }
        return out;
    }

    private static List<String> contractNos(JsonObject b) {
        List<String> out = new ArrayList<>();
        for (String s : Objects.toString(str(b, "ContractNoList"), "").split(",")) {
            String t = s.trim();
            if (t.isEmpty()) continue;
            if (!t.matches("\\d+")) throw new BadRequest("ContractNoList holds a non-number: " + t);
            out.add(t);
        }
        return out;
    }

    private static List<JsonObject> parcels(JsonObject c) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement a = get(c, "tblParcels");
        if (a != null && a.isJsonArray()) a.getAsJsonArray().forEach(p -> { if (p.isJsonObject()) out.add(p.getAsJsonObject()); });
        return out;
    }

    /** As the app's TblContractModel.getIsDelivered(): any parcel delivered. */
    private static boolean delivered(JsonObject c) {
        return parcels(c).stream().anyMatch(p -> bool(p, "fldIsDelivered"));
    }

    // ---------------------------------------------------------------- small helpers

    private static String now() {
        return LocalDateTime.now().format(TS);
    }

    /** "yyyy-MM-dd" of a date or date-time string, or null when blank. */
    private static String day(String s) {
        return s == null || s.isBlank() ? null : s.trim().substring(0, Math.min(10, s.trim().length()));
    }

    /** Arabic yeh/kaf to Persian, for searching names. */
    private static String persian(String s) {
        return s == null ? "" : s.replace('ي', 'ی').replace('ك', 'ک').trim();
    }

    /** Gregorian date-time to "yyyy/MM/dd HH:mm" in the Jalali (Solar Hijri) calendar. */
    static String jalali(LocalDateTime t) {
        int[] j = JalaliDate.gregorianToJalali(t.getYear(), t.getMonthValue(), t.getDayOfMonth());
        return String.format(Locale.ROOT, "%04d/%02d/%02d %02d:%02d", j[0], j[1], j[2], t.getHour(), t.getMinute());
    }

    /** A member by name, else case-insensitively (the app mixes FldAgentID and fldAgentId); JSON null counts as absent. */
    private static JsonElement get(JsonObject o, String name) {
        if (o == null) return null;
        JsonElement e = o.get(name);
        if (e == null)
            for (Map.Entry<String, JsonElement> m : o.entrySet())
                if (m.getKey().equalsIgnoreCase(name)) { e = m.getValue(); break; }
        return e == null || e.isJsonNull() ? null : e;
    }

    private static JsonObject obj(JsonObject o, String name) {
        JsonElement e = get(o, name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = get(o, name);
        return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Integer intOrNull(JsonObject o, String name) {
        String s = str(o, name);
        if (s == null || s.isBlank()) return null;
        try {
            return new BigDecimal(s.trim()).intValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            return null;
        }
    }

    private static int intOr(JsonObject o, String name, int fallback) {
        Integer v = intOrNull(o, name);
        return v == null ? fallback : v;
    }

    private static int reqInt(JsonObject o, String name) {
        Integer v = intOrNull(o, name);
        if (v == null) throw new BadRequest(name + " (a whole number) is required");
        return v;
    }

    private static double dbl(JsonObject o, String name, double fallback) {
        String s = str(o, name);
        try {
            return s == null || s.isBlank() ? fallback : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double reqDouble(JsonObject o, String name) {
        double v = dbl(o, name, Double.NaN);
        if (Double.isNaN(v)) throw new BadRequest(name + " (a number) is required");
        return v;
    }

    private static boolean bool(JsonObject o, String name) {
        String s = str(o, name);
        return s != null && (s.equalsIgnoreCase("true") || s.equals("1"));
    }
}
