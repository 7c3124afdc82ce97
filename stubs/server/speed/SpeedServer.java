// Stand-in for the company's API server, which can't be had here: a small working replacement, in
// memory, for every endpoint that the app's api/ classes call, answering in the forms that they
// parse. The texted login code is printed to the log (the SMS stand-in). Couriers, discount codes
// and the common message archive come from stubs/server/data; the type-15 messages told to a user
// join that user's archive. The courier-side calls (setAnswerToOrder, sendLocation, directmessage)
// move an order on, and each change of an order is sent to its user over XMPP (Xmpp.java), as the
// app's SpeedService reads it.
package speed;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import ir.melnovio.model.Discount;
import ir.melnovio.model.Order2;
import ir.rentera.JalaliDate;

public class SpeedServer {

    static final Path DATA = Paths.get("stubs/server/data");
    private static final Gson GSON = new Gson();

    /** What update.php answers; a test may raise the versions. */
    public int minVersionCode = 1;
    public int lastVersionCode = 1;
    public String whatIsNew = "رفع اشکال‌ها و بهبود سرعت";
    /** How long an order waits for a courier before it is given up (state 9). */
    public long acceptTimeoutMillis = 120000;

    public final Map<String, JsonObject> users = new LinkedHashMap<>();        // by phone number
    final Map<String, String> codes = new HashMap<>();                  // texted code by phone number
    public final Map<Integer, JsonObject> orders = new LinkedHashMap<>();      // by id
    public final Map<Integer, JsonObject> couriers = new LinkedHashMap<>();    // by id
    final Map<String, JsonObject> discounts = new HashMap<>();          // by code
    public final List<JsonObject> eventLog = new ArrayList<>();
    private final Map<Integer, Long> waitingSince = new HashMap<>();
    private final JsonArray messages;
    private final Map<String, JsonArray> archives = new HashMap<>();    // a user's own messages, by user id
    private final Random random = new Random();
    private int nextUserId = 1001;
    private int nextOrderId = 5001;
    private final HttpServer http;
    private final Xmpp xmpp;
    public final String baseUrl;

    public SpeedServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://localhost:" + http.getAddress().getPort();
        for (JsonElement courier : readArray("couriers.json")) {
            couriers.put(courier.getAsJsonObject().get("id").getAsInt(), courier.getAsJsonObject());
        }
        for (JsonElement discount : readArray("discounts.json")) {
            discounts.put(discount.getAsJsonObject().get("code").getAsString(), discount.getAsJsonObject());
        }
        messages = readArray("messages.json");
        xmpp = new Xmpp("localhost");
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        log("listening at " + baseUrl);
    }

    /** Starts the server on the port given (0: any free port) and keeps it running. */
    public static void main(String[] args) throws IOException {
        new SpeedServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    public void stop() {
        http.stop(0);
        xmpp.close();
    }

    static void log(String line) {
        System.out.println("[speed server] " + line);
    }

    private static JsonArray readArray(String file) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(DATA.resolve(file)), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    // --- HTTP ---

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String userId = exchange.getRequestHeaders().getFirst("UI");
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        Object answer;
        try {
            answer = answer(path, query, body, userId);
        } catch (RuntimeException e) {
            log("failed " + path + ": " + e);
            answer = "false";
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer
                : (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream" : "text/plain; charset=utf-8");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (answer != null) out.write(bytes);
        }
    }

    private Object answer(String path, Map<String, String> q, String body, String userId) throws IOException {
        switch (path) {
            case "/wp-json/globalsettings/v1/get": return baseUrl;
            case "/V2/Register/CheckPhoneNumber": return checkPhone(json(body));
            case "/Register/CheckVerificationCode": return checkCode(json(body));
            case "/Register/SetInvitationCode": return register(json(body));
            case "/gateway/api/Login/ByVerification": return token(json(body));
            case "/user/getprofile": return profile(q.get("phonenumber"));
            case "/user/sendprofile": return updateProfile(q);
            case "/user/UserCreditSum": return creditSum(q.get("phonenumber"));
            case "/user/v2/GetActiveOrders": return orderList(q.get("phonenumber"), true);
            case "/user/GetOrders": return orderList(q.get("phonenumber"), false);
            case "/user/getpricing3": return String.valueOf(Pricing.price(json(body)));
            case "/user/GetInsurancePrice": return String.valueOf(Pricing.insurance(json(body)));
            case "/user/checkDiscount": return discounts.containsKey(q.get("code")) ? discounts.get(q.get("code")) : "false";
            case "/V4/user/CreateOrder": return createOrder(json(body), userId);
            case "/V3/user/RequestAgain": return requestAgain(userId);
            case "/V2/moto/GetOrderInfo": return orderInfo(q, false);
            case "/moto/GetOrderInfo": return orderInfo(q, true);
            case "/user/Estimatedtime": return estimatedTime(order(q.get("idorder")));
            case "/user/Cancelorder": return cancelOrder(q.get("phonenumber"), order(q.get("idOrder")));
            case "/user/Scoringmoto": return score(order(q.get("idorder")), Integer.parseInt(q.get("rate")));
            case "/moto/GetMotoInfo": return couriers.containsKey(number(q.get("idmoto"))) ? couriers.get(number(q.get("idmoto"))) : "false";
            case "/service/GetNearMoto": return nearCouriers(Double.parseDouble(q.get("userlat")), Double.parseDouble(q.get("userlong")));
            case "/user/getMessageArchive": return archive(q.get("userid"));
            case "/service/setAnswerToOrder": return answerOrder(order(q.get("orderId")), number(q.get("answerNumber")), number(q.get("motoID")));
            case "/moto/sendLocation": return moveCourier(q);
            case "/moto/directmessage": return directMessage(q);
            case "/Log/LogXmpp": eventLog.add(json(body)); return "true";
            case "/app/test/update.php": return updateInfo();
            case "/app/test/speed.apk": return "speed update placeholder".getBytes(StandardCharsets.UTF_8);
            default:
                if (path.startsWith("/images/")) {
                    return Files.readAllBytes(DATA.resolve(path.substring("/images/".length())));
                }
                log("unknown endpoint " + path);
                return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // The app separates its parameters with "&&" and sends the values as they are.
    static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static JsonObject json(String body) {
        return new JsonParser().parse(body).getAsJsonObject();
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private JsonObject order(String id) {
        return orders.get(number(id));
    }

    private static JsonObject result(String key, Object value, String message) {
        JsonObject result = new JsonObject();
        result.add(key, GSON.toJsonTree(value));
        result.addProperty("Message", message);
        return result;
    }

    private JsonObject userById(String id) {
        for (JsonObject user : users.values()) {
            if (user.get("id").getAsString().equals(id)) return user;
        }
        return null;
    }

    // --- users ---

    private JsonObject checkPhone(JsonObject request) {
        String phone = request.get("phoneNumber").getAsString();
        if (!phone.matches("09\\d{9}")) return result("State", false, "شماره موبایل معتبر نیست");
        String code = String.format(Locale.ENGLISH, "%05d", random.nextInt(100000));
        codes.put(phone, code);
        log("SMS to " + phone + ": your code is " + code);
        return result("State", true, "");
    }

    /** Sends the user a live message, as an order change does; type 15 is a message to read. */
    public void tell(String phone, String type, String text) {
        if (type.equals("15")) {
            JsonObject message = new JsonObject();
            message.addProperty("body", text);
            message.addProperty("sentDateDateTime", now());
            synchronized (archives) {
                archives.computeIfAbsent(users.get(phone).get("id").getAsString(), id -> new JsonArray()).add(message);
            }
        }
        xmpp.send(phone, type, text);
    }

    /** The messages that every user reads, then this user's own. */
    private JsonArray archive(String userId) {
        JsonArray archive = messages.deepCopy();
        synchronized (archives) {
            if (archives.containsKey(userId)) archive.addAll(archives.get(userId));
        }
        return archive;
    }

    /** The code last texted to a phone; what its owner would read from the SMS. */
    public String textedCode(String phone) {
        return codes.get(phone);
    }

    private JsonObject checkCode(JsonObject request) {
        String phone = request.get("phoneNumber").getAsString();
        boolean correct = codes.containsKey(phone) && codes.get(phone).equals(request.get("VerificationCode").getAsString());
        boolean registered = users.containsKey(phone);
        if (correct && registered) xmpp.register(phone, users.get(phone).get("id").getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("IsCorrectCode", correct);
        answer.addProperty("IsRegisteredUser", registered);
        return answer;
    }

    private JsonObject register(JsonObject request) {
        String phone = request.get("phoneNumber").getAsString();
        String inviter = request.has("InvitationCode") ? request.get("InvitationCode").getAsString() : "";
        if (!codes.containsKey(phone)) return result("State", false, "ابتدا شماره موبایل را تأیید کنید");
        if (!inviter.isEmpty() && !inviteCodeExists(inviter)) return result("State", false, "کد معرف معتبر نیست");
        addUser(phone, request.get("FirstName").getAsString(), request.get("LastName").getAsString());
        return result("State", true, "");
    }

    private boolean inviteCodeExists(String code) {
        for (JsonObject user : users.values()) {
            if (user.get("InviteCode").getAsString().equalsIgnoreCase(code)) return true;
        }
        return false;
    }

    /** A registered user, as sign-up makes one; registered on the XMPP server too. */
    public JsonObject addUser(String phone, String firstName, String lastName) {
        JsonObject user = new JsonObject();
        String id = String.valueOf(nextUserId++);
        user.addProperty("id", id);
        user.addProperty("name", firstName);
        user.addProperty("lastname", lastName);
        user.addProperty("BirthDay", "");
        user.addProperty("email", "");
        user.addProperty("UserType", 1);
        user.addProperty("phonenumber", phone);
        user.addProperty("InviteCode", "SP" + id);
        user.addProperty("credit", 0);
        users.put(phone, user);
        xmpp.register(phone, id);
        return user;
    }

    private JsonObject token(JsonObject request) {
        String phone = request.get("phoneNumber").getAsString();
        boolean known = codes.containsKey(phone) && codes.get(phone).equals(request.get("code").getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("value", known ? Long.toHexString(random.nextLong()) : "");
        return answer;
    }

    private Object profile(String phone) {
        return users.containsKey(phone) ? users.get(phone) : "false";
    }

    private String updateProfile(Map<String, String> q) {
        JsonObject user = users.get(q.get("phonenumber"));
        if (user == null) return "false";
        user.addProperty("name", q.get("name"));
        user.addProperty("lastname", q.get("lastname"));
        user.addProperty("BirthDay", q.get("birthday"));
        user.addProperty("UserType", number(q.get("usertype")));
        user.addProperty("email", q.get("email"));
        return "true";
    }

    private String creditSum(String phone) {
        long credit = users.containsKey(phone) ? users.get(phone).get("credit").getAsLong() : 0;
        return credit + ".00";
    }

    // --- orders ---

    private JsonObject createOrder(JsonObject order, String userId) {
        JsonObject user = userById(userId);
        if (user == null) return result("orderID", -1, "کاربر پیدا نشد");
        JsonArray addresses = order.getAsJsonArray("Addresses");
        if (addresses == null || addresses.size() < 2) return result("orderID", -1, "مبدأ و مقصد را انتخاب کنید");
        int price = order.get("Price").getAsInt();
        if (order.has("DiscountCode") && discounts.containsKey(order.get("DiscountCode").getAsString())) {
            // the price that the app shows, by its own rule
            Order2 charged = new Order2();
            charged.setPrice(price);
            charged.setDiscountData(GSON.fromJson(discounts.get(order.get("DiscountCode").getAsString()), Discount.class));
            price = charged.getDiscountedPrice();
        }
        if ("1".equals(order.get("PayType").getAsString())) {
            long credit = user.get("credit").getAsLong();
            if (credit < price) return result("orderID", -1, "اعتبار شما کافی نیست");
            user.addProperty("credit", credit - price);
        }
        int id = nextOrderId++;
        order.addProperty("ID", id);
        order.addProperty("Price", price);
        order.addProperty("PriceWithCommission", price);
        order.addProperty("MotoID", 0);
        order.addProperty("CreateDate", now());
        order.addProperty("userPhone", user.get("phonenumber").getAsString());
        orders.put(id, order);
        setState(order, 1, 1);
        log("order " + id + " of " + user.get("phonenumber").getAsString() + " waits for a courier");
        return result("orderID", id, "");
    }

    /** An order the user placed from the app, from (35.7063, 51.3926) to (35.7300, 51.4200), paid in cash. */
    public synchronized int placeOrder(String phone) {
        JsonObject order = new JsonObject();
        JsonArray addresses = new JsonArray();
        for (double[] point : new double[][]{{35.7063, 51.3926}, {35.7300, 51.4200}}) {
            JsonObject address = new JsonObject();
            address.addProperty("Latitude", point[0]);
            address.addProperty("Longitude", point[1]);
            address.addProperty("Address", point[0] == 35.7063 ? "میدان انقلاب" : "خیابان شریعتی");
            address.addProperty("PhoneNumber", phone);
            addresses.add(address);
        }
        order.add("Addresses", addresses);
        order.addProperty("Price", 12500);
        order.addProperty("PayType", "2");
        order.addProperty("Payer", "0");
        order.addProperty("ExpressType", "1");
        order.addProperty("Several", 1);
        return createOrder(order, users.get(phone).get("id").getAsString()).get("orderID").getAsInt();
    }

    /** The user's last order that failed or was cancelled looks for a courier again. */
    private JsonObject requestAgain(String userId) {
        JsonObject user = userById(userId);
        JsonObject last = null;
        for (JsonObject order : orders.values()) {
            int state = order.get("OrderState").getAsInt();
            if (user != null && order.get("userPhone").getAsString().equals(user.get("phonenumber").getAsString()) && state >= 6) {
                last = order;
            }
        }
        if (last == null) return result("orderID", -1, "سفارشی برای درخواست دوباره نیست");
        setState(last, 1, 1);
        return result("orderID", last.get("ID").getAsInt(), "");
    }

    private Object orderInfo(Map<String, String> q, boolean old) {
        JsonObject order = order(q.get("idorder"));
        if (order != null && order.get("OrderState").getAsInt() == 1
                && System.currentTimeMillis() - waitingSince.get(order.get("ID").getAsInt()) > acceptTimeoutMillis) {
            setState(order, 9, 1);
        }
        if (order == null) {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", false);
            return answer;
        }
        if (!old) return order;
        // The older form: the same order under the keys of the first version of the API.
        JsonObject details = order.deepCopy();
        JsonArray addresses = order.getAsJsonArray("Addresses");
        JsonObject sender = addresses.get(0).getAsJsonObject();
        JsonObject receiver = addresses.get(1).getAsJsonObject();
        details.addProperty("id", order.get("ID").getAsInt());
        details.addProperty("Paytype", order.get("PayType").getAsString());
        details.addProperty("motoID", order.get("MotoID").getAsInt());
        details.addProperty("price", order.get("Price").getAsInt());
        details.addProperty("datereg", order.get("CreateDate").getAsString());
        details.add("AddressTransmitter", sender.get("Address"));
        details.add("LatSender", sender.get("Latitude"));
        details.add("LongSender", sender.get("Longitude"));
        details.add("TellTransmitter", sender.get("PhoneNumber"));
        details.add("AddressReceiver", receiver.get("Address"));
        details.add("LatReciver", receiver.get("Latitude"));
        details.add("LongReciver", receiver.get("Longitude"));
        details.add("TellReceiver", receiver.get("PhoneNumber"));
        details.add("ReciverName", receiver.get("Name"));
        details.remove("Addresses");
        return details;
    }

    /** This moment as the app reads dates, e.g. "2026-12-18T13:45:23". */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /** "2026-12-18T13:45:23" as "1405-09-27 13:45". */
    private static String jalali(String iso) {
        String[] day = iso.substring(0, 10).split("-");
        return new JalaliDate(new GregorianCalendar(Integer.parseInt(day[0]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[2])))
                + " " + iso.substring(11, 16);
    }

    private JsonObject orderList(String phone, boolean active) {
        JsonArray list = new JsonArray();
        for (JsonObject order : orders.values()) {
            int state = order.get("OrderState").getAsInt();
            // Active: looking for a courier, on the way, or delivered and not yet rated.
            boolean isActive = state <= 4 || state == 10;
            if (order.get("userPhone").getAsString().equals(phone) && isActive == active) {
                JsonArray addresses = order.getAsJsonArray("Addresses");
                JsonObject item = new JsonObject();
                item.addProperty("Id", order.get("ID").getAsInt());
                item.add("ExpressType", order.get("ExpressType"));
                // by its name, and the date in the Jalali calendar, as the lists show them
                item.addProperty("Paytype", "1".equals(order.get("PayType").getAsString()) ? "اعتباری" : "نقدی");
                item.add("AddressTransmitter", addresses.get(0).getAsJsonObject().get("Address"));
                item.add("AddressReceiver", addresses.get(addresses.size() - 1).getAsJsonObject().get("Address"));
                item.addProperty("price", order.get("Price").getAsString());
                item.addProperty("createDate", jalali(order.get("CreateDate").getAsString()));
                item.add("motoId", order.get("MotoID"));
                item.addProperty("OrderStateNumber", state);
                list.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("Data", list);
        return answer;
    }

    private String cancelOrder(String phone, JsonObject order) {
        if (order == null || !order.get("userPhone").getAsString().equals(phone)) return "false";
        int state = order.get("OrderState").getAsInt();
        if (state != 1 && state != 2) return "false";
        setState(order, 6, order.get("CurrentOrderState").getAsInt());
        return "true";
    }

    private String score(JsonObject order, int rate) {
        if (order == null || order.get("OrderState").getAsInt() != 4) return "false";
        JsonObject courier = couriers.get(order.get("MotoID").getAsInt());
        int votes = courier.get("votes").getAsInt();
        courier.addProperty("rates", (courier.get("rates").getAsFloat() * votes + rate) / (votes + 1));
        courier.addProperty("votes", votes + 1);
        setState(order, 5, order.get("CurrentOrderState").getAsInt());
        return "true";
    }

    private JsonObject estimatedTime(JsonObject order) {
        JsonObject answer = new JsonObject();
        JsonObject courier = couriers.get(order.get("MotoID").getAsInt());
        JsonObject source = order.getAsJsonArray("Addresses").get(0).getAsJsonObject();
        double km = courier == null ? 0 : Pricing.km(courier.get("lat").getAsDouble(), courier.get("long_").getAsDouble(),
                source.get("Latitude").getAsDouble(), source.get("Longitude").getAsDouble());
        answer.addProperty("estimatedtime", (int) Math.ceil(km * 3));
        answer.addProperty("idmoto", order.get("MotoID").getAsInt());
        return answer;
    }

    // --- couriers ---

    private JsonArray nearCouriers(double lat, double lng) {
        JsonArray near = new JsonArray();
        for (JsonObject courier : couriers.values()) {
            if (Pricing.km(lat, lng, courier.get("lat").getAsDouble(), courier.get("long_").getAsDouble()) <= 3) {
                JsonObject point = new JsonObject();
                point.add("latmoto", courier.get("lat"));
                point.add("longmoto", courier.get("long_"));
                near.add(point);
            }
        }
        return near;
    }

    /**
     * A courier answers or moves an order on: 2 accepts it, 3 has picked it up, 4 has delivered it,
     * 8 turns it down (a taken order is then cancelled by the courier).
     */
    private String answerOrder(JsonObject order, int answer, int courierId) {
        if (order == null || !couriers.containsKey(courierId)) return "false";
        int state = order.get("OrderState").getAsInt();
        if (state == 6 || state == 7 || state == 9) return "false";
        boolean mine = order.get("MotoID").getAsInt() == courierId;
        if (answer == 2 && state == 1) {
            order.addProperty("MotoID", courierId);
            order.addProperty("MotoPlaque", couriers.get(courierId).get("plaque").getAsString());
            setState(order, 2, 2);
        } else if (answer == 3 && state == 2 && mine) {
            setState(order, 3, 4);
        } else if (answer == 4 && state == 3 && mine) {
            setState(order, 4, 11);
        } else if (answer == 8 && state == 1) {
            return "true";
        } else if (answer == 8 && mine && (state == 2 || state == 3)) {
            setState(order, 8, order.get("CurrentOrderState").getAsInt());
        } else {
            return "taken";
        }
        return "true";
    }

    private String moveCourier(Map<String, String> q) {
        JsonObject courier = couriers.get(number(q.get("id")));
        if (courier == null) return "false";
        courier.addProperty("lat", Double.parseDouble(q.get("Lat")));
        courier.addProperty("long_", Double.parseDouble(q.get("Long")));
        return "true";
    }

    private String directMessage(Map<String, String> q) {
        log("message to courier " + q.get("motoId") + ": " + q.get("message"));
        return couriers.containsKey(number(q.get("motoId"))) ? "true" : "false";
    }

    // The XMPP message type that SpeedService.onMessage handles for each new order state.
    private static final Map<Integer, String> MESSAGE_TYPES = new HashMap<>();

    static {
        MESSAGE_TYPES.put(2, "2");  // accepted
        MESSAGE_TYPES.put(3, "4");  // picked up from the sender
        MESSAGE_TYPES.put(4, "6");  // delivered
        MESSAGE_TYPES.put(6, "7");  // cancelled by the user
        MESSAGE_TYPES.put(8, "8");  // cancelled by the courier
    }

    private void setState(JsonObject order, int state, int currentState) {
        if (state == 1) waitingSince.put(order.get("ID").getAsInt(), System.currentTimeMillis());
        order.addProperty("OrderState", state);
        order.addProperty("CurrentOrderState", currentState);
        log("order " + order.get("ID").getAsInt() + " is now in state " + state);
        if (MESSAGE_TYPES.containsKey(state)) {
            xmpp.send(order.get("userPhone").getAsString(), MESSAGE_TYPES.get(state), order.get("ID").getAsString());
        }
    }

    // --- update ---

    private JsonObject updateInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("apk_link", baseUrl + "/app/test/speed.apk");
        info.addProperty("min_version_code", minVersionCode);
        info.addProperty("min_version_name", "1." + (minVersionCode - 1));
        info.addProperty("last_version_code", lastVersionCode);
        info.addProperty("last_version_name", "1." + (lastVersionCode - 1));
        info.addProperty("whatIsNew", whatIsNew);
        info.addProperty("showUpdateFromGooglePlay", false);
        return info;
    }
}
