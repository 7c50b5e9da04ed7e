// Stand-in for the web pages the app opens in its WebView (registration, bill payment, order page, payment contacts, menu pages), each ending on the finish.html step the app watches for.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.joda.time.DateTime;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Locale;

import javax.imageio.ImageIO;

import static standin.StandInData.flag;
import static standin.StandInData.integer;
import static standin.StandInData.num;
import static standin.StandInData.str;

/**
 * GET shows a plain form; POST applies it to the data and redirects to finish.html. Registration
 * sets the cookie auth=licence key of the driver it registered.
 */
public class WebPages {

    private final StandInData mData;
    private final WebApiServer mApi;
    private final SecureRandom mRandom = new SecureRandom();

    WebPages(StandInData data, WebApiServer api) {
        mData = data;
        mApi = api;
    }

    void register(HttpServer server) {
        server.createContext("/", this::serve);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            WebApiServer.Request r = new WebApiServer.Request(exchange);
            // a path starting with "//" (the app's order page URL) is read by URI as an authority
            java.net.URI uri = exchange.getRequestURI();
            String path = ((uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getPath())
                    .replaceAll("/+", "/");
            boolean post = "POST".equals(exchange.getRequestMethod());
            StandIns.log("pages: " + exchange.getRequestMethod() + " " + path);
            synchronized (mData) {
                if (path.equals("/") && r.get("com") != null)
                    mApi.loyalty(r);
                else if (path.endsWith("finish.html"))
                    page(exchange, 200, "Done", "<p>Done. You can return to the app.</p>");
                else if (path.matches("/m/apps/(registration|registration_group|reggroup)\\.htm"))
                    registration(r, path, post);
                else if (path.equals("/m/apps/bill/index.html"))
                    bill(r, post);
                else if (path.endsWith(".png"))
                    WebApiServer.send(exchange, 200, "image/png", icon(path));
                else if (driver(r) == null)
                    page(exchange, 403, "Not signed in", "<p>Unknown user key.</p>");
                else if (path.equals("/m/apps/order/index.html"))
                    order(r, post);
                else if (path.equals("/m/apps/paycontacts/index.htm"))
                    payContacts(r);
                else if (mData.first("menu", m -> path.equals(str(m, "Url"))) != null)
                    page(exchange, 200, str(mData.first("menu", m -> path.equals(str(m, "Url"))), "Name"),
                            "<p>" + esc(str(mData.group(integer(driver(r), "GroupId")), "Name")) + "</p>");
                else
                    page(exchange, 404, "Not found", "<p>No page " + esc(path) + "</p>");
            }
        } catch (Exception e) {
            StandIns.log("pages: " + exchange.getRequestURI() + " failed: " + e);
            page(exchange, 500, "Error", "<p>" + esc(String.valueOf(e)) + "</p>");
        } finally {
            exchange.close();
        }
    }

    private JsonObject driver(WebApiServer.Request r) {
        String key = r.get("userkey") != null ? r.get("userkey") : r.get("userKey");
        return mData.driverByKey(key);
    }

    /**
     * By phone a new driver of the group is registered (when the group takes direct
     * registration); by key a known driver adds a missing car. Both end on finish.html with the
     * auth cookie.
     */
    private void registration(WebApiServer.Request r, String path, boolean post) throws IOException {
        JsonObject driver = driver(r);
        String groups = r.get("servicegroups");
        JsonObject group = mData.group(driver != null ? integer(driver, "GroupId")
                : groups != null && !groups.isEmpty() ? Integer.parseInt(groups.split(",")[0]) : 0);
        String phone = r.get("userphone");
        if (driver == null && (phone == null || !flag(group, "DirectRegistration"))) {
            page(r.exchange, 403, "Registration", "<p>Registration in " + esc(str(group, "Name")) + " is closed.</p>");
            return;
        }
        if (driver == null && mData.driverByPhone(phone) != null) {
            page(r.exchange, 409, "Registration", "<p>The phone " + esc(phone) + " is already registered; sign in with an SMS key.</p>");
            return;
        }
        String name = r.get("name"), car = r.get("carnumber");
        boolean complete = (driver != null || name != null && !name.trim().isEmpty()) && car != null && !car.trim().isEmpty();
        if (!post || !complete) {
            page(r.exchange, 200, "Registration in " + str(group, "Name"),
                    "<form method='post' action='" + path + "?" + esc(r.exchange.getRequestURI().getRawQuery()) + "'>"
                            + (driver == null ? "<p>Phone " + esc(phone) + "</p><p>Name <input name='name'></p>" : "<p>" + esc(str(driver, "Name")) + "</p>")
                            + "<p>Car number <input name='carnumber'></p><p><button type='submit'>Register</button></p></form>"
                            + (post ? "<p>Please fill in every field.</p>" : ""));
            return;
        }
        if (driver == null) {
            driver = new JsonObject();
            driver.addProperty("DriverId", mData.newId());
            driver.addProperty("Name", name.trim());
            driver.addProperty("PhoneNumber", phone);
            driver.addProperty("LicenceKey", String.format("LK-%d-%06x", integer(driver, "DriverId"), mRandom.nextInt(0x1000000)));
            driver.addProperty("RoleApproved", flag(group, "ApproveRegisteredDrivers"));
            driver.addProperty("GroupId", integer(group, "Id"));
            driver.addProperty("Status", "Free");
            driver.add("Cars", new JsonArray());
            mData.list("drivers").add(driver);
        }
        JsonObject newCar = new JsonObject();
        newCar.addProperty("CarID", mData.newId());
        newCar.addProperty("CarNumber", car.trim());
        driver.getAsJsonArray("Cars").add(newCar);
        StandIns.log("pages: registered driver " + integer(driver, "DriverId") + " with car " + car.trim());
        r.exchange.getResponseHeaders().add("Set-Cookie", "auth=" + str(driver, "LicenceKey") + "; Path=/");
        redirect(r.exchange, "/m/apps/finish.html");
    }

    /** Unpaid bills of the driver, or a new top-up; paying adds the sum to the balance. */
    private void bill(WebApiServer.Request r, boolean post) throws IOException {
        JsonObject driver = driver(r);
        if (driver == null) {
            page(r.exchange, 403, "Bills", "<p>Unknown user key.</p>");
            return;
        }
        int driverId = integer(driver, "DriverId");
        String key = str(driver, "LicenceKey");
        if (post) {
            JsonObject bill = r.get("bill") != null
                    ? mData.first("bills", b -> r.get("bill").equals(str(b, "Id")) && integer(b, "DriverId") == driverId)
                    : r.get("sum") != null && !r.get("sum").isEmpty()
                    ? mData.newBill(driver, "card", "Bank card", Double.parseDouble(r.get("sum")), str(driver, "PhoneNumber"), mApi.getUrl())
                    : null;
            if (bill == null || !"New".equals(str(bill.getAsJsonObject("Status"), "ID"))) {
                page(r.exchange, 400, "Bills", "<p>No unpaid bill to pay.</p>");
                return;
            }
            double before = num(driver, "Balance");
            bill.add("Status", DispatchServer.status("Paid"));
            driver.addProperty("Balance", before + num(bill, "Sum"));
            JsonObject payment = new JsonObject();
            payment.addProperty("DriverId", driverId);
            payment.addProperty("Sum", num(bill, "Sum"));
            payment.add("Date", StandInData.iso(DateTime.now()));
            payment.addProperty("BalanceBefore", before);
            payment.addProperty("Type", "balancerefill");
            payment.addProperty("Comment", "Bill " + str(bill, "Id"));
            mData.list("payments").add(payment);
            StandIns.log("pages: bill " + str(bill, "Id") + " paid, balance " + (before + num(bill, "Sum")));
            if (mApi.dispatch != null)
                mApi.dispatch.pushTo(driver, "SendBalanceUpdate", "balance", num(driver, "Balance"), "credit", num(driver, "Credit"),
                        "lockedBalance", num(driver, "LockedBalance"), "bonus", num(driver, "Bonus"));
            redirect(r.exchange, "/m/apps/bill/finish.html");
            return;
        }
        StringBuilder html = new StringBuilder("<p>Balance " + money(num(driver, "Balance")) + " " + esc(str(mData.group(integer(driver, "GroupId")), "Currency")) + "</p>");
        for (JsonObject bill : mData.find("bills", b -> integer(b, "DriverId") == driverId && "New".equals(str(b.getAsJsonObject("Status"), "ID"))))
            html.append("<form method='post' action='/m/apps/bill/index.html?userkey=").append(esc(key)).append("&bill=").append(str(bill, "Id"))
                    .append("'><p>Bill ").append(str(bill, "Id")).append(": ").append(integer(bill, "Sum"))
                    .append(" <button type='submit'>Pay</button></p></form>");
        html.append("<form method='post' action='/m/apps/bill/index.html?userkey=").append(esc(key))
                .append("'><p>Top up <input name='sum'> <button type='submit'>Pay</button></p></form>");
        page(r.exchange, 200, "Bills", html.toString());
    }

    /** The driver registers an order for a customer; it goes to the exchange. */
    private void order(WebApiServer.Request r, boolean post) throws IOException {
        JsonObject driver = driver(r);
        String from = r.get("from"), to = r.get("to"), phone = r.get("phone");
        if (!post || from == null || from.isEmpty() || phone == null || phone.isEmpty()) {
            page(r.exchange, 200, "New order", "<form method='post' action='/m/apps/order/index.html?"
                    + esc(r.exchange.getRequestURI().getRawQuery()) + "'><p>Customer phone <input name='phone'></p>"
                    + "<p>From <input name='from'></p><p>To <input name='to'></p><p>Cost <input name='cost'></p>"
                    + "<p><button type='submit'>Create</button></p></form>" + (post ? "<p>Phone and start address are needed.</p>" : ""));
            return;
        }
        JsonObject order = new JsonObject();
        order.addProperty("OrderId", mData.newId());
        order.addProperty("DriverId", 0);
        order.addProperty("Status", "SearchOnExchange");
        order.addProperty("Type_2", "Rush");
        order.add("StartTime", StandInData.iso(DateTime.now()));
        JsonArray addresses = new JsonArray();
        addresses.add(from);
        if (to != null && !to.isEmpty())
            addresses.add(to);
        order.add("Addresses", addresses);
        order.addProperty("OrderCost", r.get("cost") == null || r.get("cost").isEmpty() ? 0 : Double.parseDouble(r.get("cost")));
        order.addProperty("GroupId", integer(mData.group(integer(driver, "GroupId")), "Id"));
        order.addProperty("CreatedByDriverId", integer(driver, "DriverId"));
        JsonObject customer = new JsonObject();
        customer.addProperty("CustomerPhone", phone);
        JsonArray customers = new JsonArray();
        customers.add(customer);
        order.add("CustomerNamesAndPhones", customers);
        mData.fillOrder(order);
        mData.list("orders").add(order);
        StandIns.log("pages: order " + integer(order, "OrderId") + " created");
        redirect(r.exchange, "/m/apps/order/finish.html");
    }

    private void payContacts(WebApiServer.Request r) throws IOException {
        JsonObject group = mData.group(integer(driver(r), "GroupId"));
        StringBuilder html = new StringBuilder("<p>" + esc(str(group, "CompanyName")) + "</p>");
        for (com.google.gson.JsonElement phone : group.getAsJsonArray("WorkPhones"))
            html.append("<p><a href='tel:").append(esc(phone.getAsString())).append("'>").append(esc(phone.getAsString())).append("</a></p>");
        html.append("<p>").append(esc(str(group, "Email"))).append("</p>");
        page(r.exchange, 200, "Payment contacts", html.toString());
    }

    private static byte[] icon(String path) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int colour = path.hashCode() & 0xFFFFFF;
        for (int x = 0; x < 32; x++)
            for (int y = 0; y < 32; y++)
                image.setRGB(x, y, colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    private static void page(HttpExchange exchange, int status, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        WebApiServer.send(exchange, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }
}
