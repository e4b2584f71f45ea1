/*
 * Stand-in for the pools server, which cannot be had here; it is not the real server. A small
 * in-memory program on this machine's loopback that answers every request the app sends, from what
 * it was sent and what it stored. It sends no SMS: one-time and reset passwords are printed.
 *
 *   java stubs/server/PoolsServer.java [tcp port] [http port]      (defaults 7700 and 7780; 0 = any)
 *
 * TCP: frames of a 4-byte big-endian length, then UTF-8 text "<code> <id>~<number>~<fields...>".
 * HTTP: POST /register (push registration), GET /info/<n>.html, POST /pay and POST /withdraw
 * (both lead on to /pgmapp.aspx), GET /<name>.apk.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class PoolsServer {
    static final String GAME = "25";
    /** Draws close at 19:00 on their day. */
    static final int CLOSE_SECS = 19 * 3600;
    /** Highest stake a line for classes 3, 4, 5 and 6; stakes go in multiples of MUL_STAKE. */
    static final int[] MAX_STAKE = {1000, 500, 200, 100};
    static final int MUL_STAKE = 5, MIN_TOTAL = 20;
    static final String[] HOME = {"Adama", "Bahir Dar", "Dire Dawa", "Gondar", "Hawassa", "Jimma",
            "Mekelle", "Harar", "Dessie", "Arba Minch", "Debre Birhan", "Shashemene"};
    static final String[] AWAY = {"Asosa", "Gambela", "Jijiga", "Semera", "Nekemte", "Sodo",
            "Axum", "Lalibela", "Debre Markos", "Ambo", "Bishoftu", "Woldia"};

    static class Account {
        String id, name, password, otp;
        int number;
    }

    /** A bought ticket or a withdrawal. */
    static class Entry {
        String account, tsn, reference, txid, draw, wager, option, date, time, status, bank, reply;
        int amount;
        boolean withdrawal, paid;
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final List<Entry> entries = new ArrayList<Entry>();
    private final Random random = new Random();
    private final ServerSocket tcp;
    private final HttpServer http;
    private int serial;

    public static void main(String[] args) throws IOException {
        PoolsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 7700,
                args.length > 1 ? Integer.parseInt(args[1]) : 7780);
        System.out.println("Pools server stand-in on 127.0.0.1: tcp " + server.tcpPort() + ", http " + server.httpPort());
    }

    public static PoolsServer start(int tcpPort, int httpPort) throws IOException {
        return new PoolsServer(tcpPort, httpPort);
    }

    private PoolsServer(int tcpPort, int httpPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        tcp = new ServerSocket(tcpPort, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                page(exchange);
            }
        });
        http.start();
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket socket = tcp.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    }
                } catch (IOException e) {
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    private String base() {
        return "http://127.0.0.1:" + httpPort();
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                byte[] request = new byte[in.readInt()];
                in.readFully(request);
                byte[] reply = answer(new String(request, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The reply to one request "<code> <id>~<number>~<fields...>". */
    public synchronized String answer(String request) {
        int space = request.indexOf(' ');
        String code = request.substring(0, space);
        String[] f = request.substring(space + 1).split("~", -1);
        Account account = accounts.get(last9(f[0]));
        if (account != null && f.length > 1 && f[1].matches("\\d+")) {
            account.number = Integer.parseInt(f[1]);
        }
        try {
            switch (code) {
                case "1000":
                    return f.length > 4 ? register(f) : changePassword(account, f[2], f[3]);
                case "1301":
                    return sendOtp(f[0], account);
                case "1302":
                    if (account != null && f[2].equals(account.otp)) {
                        return "0~Your mobile number is verified~" + f[0];
                    }
                    return account == null ? "1~This mobile number is not registered" : "1~Wrong OTP";
                case "801":
                    return "0~" + base() + "/info/" + f[2] + ".html";
                case "1005":
                    return "0~" + MAX_STAKE[0] + "~" + MAX_STAKE[1] + "~" + MAX_STAKE[2] + "~" + MAX_STAKE[3] + "~" + MUL_STAKE + "~" + MIN_TOTAL;
                case "1006":
                    return "1$" + games();
                case "1003":
                    return results(f[2]);
            }
            if (account == null) {
                return "1~Invalid user id or password";
            }
            switch (code) {
                case "1001":
                    if (!f[2].equals(account.password)) {
                        return "1~Invalid user id or password";
                    }
                    return "0~" + format("MM/dd/yyyy", new Date()) + "~" + format("HH:mm:ss", new Date()) + "~0~0~"
                            + balance(account) + "~" + account.number;
                case "1010":
                    account.password = "pw" + (1000 + random.nextInt(9000));
                    System.out.println("New password for " + account.id + ": " + account.password);
                    return "0~A new password was sent to your mobile";
                case "1004":
                    return changePassword(account, f[2], f[3]);
                case "1002":
                    return buy(account, f);
                case "1007":
                    return report(account, f[2], f[3]);
                case "1008":
                    return history(account, f[2], f[3], f[4].equals("1"));
                case "1009":
                    return reprint(account, f[2]);
                case "107":
                    return "0~Your float is Br " + balance(account);
                case "1020":
                    return "0~" + base() + "/withdraw";
            }
            return "1~Unknown request " + code;
        } catch (RuntimeException e) {
            return "1~Bad request: " + e;
        }
    }

    private static String last9(String id) {
        return id.length() > 9 ? id.substring(id.length() - 9) : id;
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private String register(String[] f) {
        if (accounts.containsKey(f[0])) {
            return "1~This mobile number is already registered";
        }
        Account account = new Account();
        account.id = f[0];
        account.password = f[2];
        account.name = f[3];
        accounts.put(account.id, account);
        sendOtp(account.id, account);
        return "0~Welcome " + account.name + ". Your user id is 0" + account.id + "~" + account.id;
    }

    private String sendOtp(String mobile, Account account) {
        if (account == null) {
            return "1~This mobile number is not registered";
        }
        account.otp = String.valueOf(100000 + random.nextInt(900000));
        System.out.println("OTP for " + mobile + ": " + account.otp);
        return "0~An OTP was sent to " + mobile + "~" + mobile;
    }

    private String changePassword(Account account, String old, String password) {
        if (account == null) {
            return "1~Invalid user id";
        }
        if (!old.equals(account.password)) {
            return "1~The old password is wrong";
        }
        account.password = password;
        return "0~Your password was changed";
    }

    /** Week k's draw day: today + 2 days + k weeks, at midnight. */
    private static Calendar drawDay(int k) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DATE, 2 + 7 * k);
        return day;
    }

    /** Two past draws, this week's (closing after now) and next week's. */
    private static Calendar findDraw(String date) {
        for (int k = -2; k <= 1; k++) {
            if (format("MM/dd/yyyy", drawDay(k).getTime()).equals(date)) {
                return drawDay(k);
            }
        }
        return null;
    }

    private static String season(Calendar day) {
        int year = day.get(Calendar.YEAR) - (day.get(Calendar.MONTH) < Calendar.AUGUST ? 1 : 0);
        return "Season " + year + "/" + (year + 1) % 100;
    }

    private String games() {
        StringBuilder games = new StringBuilder();
        for (int k = -2; k <= 1; k++) {
            Calendar day = drawDay(k);
            games.append(GAME).append("~1~").append(season(day)).append('~').append(day.get(Calendar.WEEK_OF_YEAR))
                    .append('~').append(format("MM/dd/yyyy", day.getTime())).append("~19:00~5~").append(CLOSE_SECS)
                    .append("~Pools~Football pools~1~Stand-in|");
        }
        String scheme = "Class 3,max Br " + MAX_STAKE[0] + "@Class 4,max Br " + MAX_STAKE[1] + "@Class 5,max Br "
                + MAX_STAKE[2] + "@Class 6,max Br " + MAX_STAKE[3];
        String coupons = "1~Jackpot~" + scheme + "~Twelve matches~25~Pick the draws of the week|"
                + "2~Classic~Stake,multiples of " + MUL_STAKE + "@Total,at least Br " + MIN_TOTAL + "~Classic coupon~25~Classic pools|"
                + "3~Mini~Class 3,from 3 picks@Class 6,from 6 picks~Mini coupon~25~Small stakes";
        StringBuilder matches = new StringBuilder();
        for (int i = 0; i < HOME.length; i++) {
            matches.append(i + 1).append('~').append(HOME[i]).append('~').append(AWAY[i]).append("~25|");
        }
        return games + "$" + coupons + "$" + matches;
    }

    private static int combinations(int n, int k) {
        long result = 1;
        for (int i = 0; i < k; i++) {
            result = result * (n - i) / (i + 1);
        }
        return (int) result;
    }

    /** f: id, number, game, draw date, ticket, txid, close secs, 1, amount, coupon, uid, app, gaming, gi, send. */
    private String buy(Account account, String[] f) {
        for (Entry entry : entries) {
            if (f[5].equals(entry.txid)) {
                return entry.reply;
            }
        }
        Calendar draw = findDraw(f[3]);
        if (!GAME.equals(f[2]) || draw == null || draw.getTimeInMillis() + CLOSE_SECS * 1000L <= System.currentTimeMillis()) {
            return "2~This draw is closed";
        }
        // A,<picks 01;05;...>,1,P<class>,0,<stake>,<total>,$
        String[] ticket = f[4].split(",");
        Set<Integer> picks = new HashSet<Integer>();
        for (String pick : ticket[1].split(";")) {
            int match = Integer.parseInt(pick);
            if (match < 1 || match > HOME.length || !picks.add(match)) {
                return "2~Invalid pick " + pick;
            }
        }
        int cls = Integer.parseInt(ticket[3].substring(1));
        int stake = Integer.parseInt(ticket[5]);
        int total = Integer.parseInt(ticket[6]);
        if (cls < 3 || cls > 6 || picks.size() < cls) {
            return "2~Class " + cls + " needs at least " + cls + " picks";
        }
        if (stake < 1 || stake % MUL_STAKE != 0 || stake > MAX_STAKE[cls - 3]) {
            return "2~Invalid stake " + stake;
        }
        if (total != combinations(picks.size(), cls) * stake || total != Integer.parseInt(f[8]) || total < MIN_TOTAL) {
            return "2~Invalid total " + total;
        }
        Entry entry = newEntry(account, false, total);
        entry.txid = f[5];
        entry.draw = "Week " + draw.get(Calendar.WEEK_OF_YEAR);
        entry.wager = ticket[1];
        entry.option = "Class " + cls + ", Br " + stake + " a line";
        entry.status = "Awaiting payment";
        entry.reply = "0~" + entry.txid + "~" + entry.reference + "~" + total + "~" + account.id + "~" + base() + "/pay";
        return entry.reply;
    }

    private Entry newEntry(Account account, boolean withdrawal, int amount) {
        Date now = new Date();
        serial++;
        Entry entry = new Entry();
        entry.account = account.id;
        entry.withdrawal = withdrawal;
        entry.amount = amount;
        entry.tsn = format("yyyyMMdd", now) + String.format(Locale.US, "%08d", serial);
        entry.reference = (withdrawal ? "W" : "R") + String.format(Locale.US, "%06d", serial);
        entry.txid = "-";
        entry.draw = "-";
        entry.date = format("dd/MM/yyyy", now);
        entry.time = format("HH:mm:ss", now);
        entry.bank = "Mobile money";
        entries.add(entry);
        return entry;
    }

    private int balance(Account account) {
        int balance = 0;
        for (Entry entry : entries) {
            if (entry.account.equals(account.id) && (entry.paid || entry.withdrawal)) {
                balance += entry.withdrawal ? -entry.amount : entry.amount;
            }
        }
        return balance;
    }

    private String results(String date) {
        try {
            Date day = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(date);
            for (int k = -2; k < 0; k++) {
                Calendar draw = drawDay(k);
                if (draw.getTime().equals(day)) {
                    Random scores = new Random(draw.getTimeInMillis());
                    StringBuilder records = new StringBuilder("0~");
                    for (int i = 0; i < HOME.length; i++) {
                        records.append(draw.get(Calendar.WEEK_OF_YEAR)).append('~').append(HOME[i]).append(" v ").append(AWAY[i])
                                .append('~').append(scores.nextInt(4)).append('-').append(scores.nextInt(4)).append("~Final|");
                    }
                    return records.toString();
                }
            }
        } catch (ParseException e) {
        }
        return "1~No results for " + date;
    }

    private List<Entry> inRange(Account account, String from, String to) {
        List<Entry> found = new ArrayList<Entry>();
        try {
            SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            Date first = parser.parse(from), last = parser.parse(to);
            for (Entry entry : entries) {
                Date day = parser.parse(entry.date);
                if (entry.account.equals(account.id) && !day.before(first) && !day.after(last)) {
                    found.add(entry);
                }
            }
        } catch (ParseException e) {
        }
        return found;
    }

    private String history(Account account, String from, String to, boolean withdrawals) {
        StringBuilder records = new StringBuilder("0~");
        for (Entry e : inRange(account, from, to)) {
            if (e.withdrawal == withdrawals) {
                records.append(e.tsn).append('~').append(e.reference).append('~').append(e.txid).append('~').append(e.amount)
                        .append("~ETB~").append(e.draw).append('~').append(e.date).append(' ').append(e.time).append('~')
                        .append(withdrawals ? 1 : 0).append('|');
            }
        }
        return records.length() > 2 ? records.toString() : "1~No transactions from " + from + " to " + to;
    }

    private String report(Account account, String from, String to) {
        int tickets = 0, paid = 0, withdrawn = 0;
        for (Entry e : inRange(account, from, to)) {
            if (e.withdrawal) {
                withdrawn += e.amount;
            } else {
                tickets++;
                paid += e.paid ? e.amount : 0;
            }
        }
        return "0~#Summary " + from + " to " + to + "|Tickets~" + tickets + "|Paid~Br +" + paid + "|Withdrawn~Br " + withdrawn;
    }

    private String reprint(Account account, String tsn) {
        for (Entry e : entries) {
            if (e.account.equals(account.id) && e.tsn.equals(tsn)) {
                if (e.withdrawal) {
                    return "0~" + e.tsn + "~" + e.amount + "~" + e.date + "~" + e.time + "~" + e.status + "~" + e.bank;
                }
                return "0~" + e.tsn + "~" + e.draw + "~" + e.wager + "~" + e.option + "~" + e.amount + "~" + e.date + "~"
                        + e.time + "~" + e.bank + "~" + e.status;
            }
        }
        return "1~Ticket " + tsn + " not found";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static void html(HttpExchange exchange, int status, String title, String text) throws IOException {
        send(exchange, status, "text/html; charset=utf-8", ("<html><body><h2>" + title + "</h2><p>" + text
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void redirect(HttpExchange exchange, String query) throws IOException {
        exchange.getResponseHeaders().set("Location", "/pgmapp.aspx?" + query);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        synchronized (this) {
            if (post && path.equals("/register")) {
                Map<String, String> push = form(exchange);
                System.out.println("Push registration of " + push.get("TERMINALID") + ": " + push.get("REGISTRIONID"));
                send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (post && path.equals("/pay")) {
                String[] param = String.valueOf(form(exchange).get("Param")).split("[|]");
                for (Entry e : entries) {
                    if (!e.withdrawal && e.reference.equals(param[0]) && String.valueOf(e.amount).equals(param[1])) {
                        e.paid = true;
                        e.status = "Paid";
                        redirect(exchange, "paid=" + e.reference);
                        return;
                    }
                }
                html(exchange, 404, "Payment", "No ticket with reference " + param[0]);
                return;
            }
            if (post && path.equals("/withdraw")) {
                String id = String.valueOf(form(exchange).get("withdraw")).split("~")[0];
                Account account = accounts.get(last9(id));
                int amount = account == null ? 0 : balance(account);
                if (amount <= 0) {
                    html(exchange, 200, "Withdraw", "Nothing to withdraw");
                    return;
                }
                Entry entry = newEntry(account, true, amount);
                entry.status = "Sent";
                redirect(exchange, "withdrawn=" + amount);
                return;
            }
        }
        if (path.equals("/pgmapp.aspx")) {
            html(exchange, 200, "Done", "You can go back to the app.");
        } else if (path.matches("/info/[3-6]\\.html")) {
            String[] titles = {"About us", "Contact us", "Terms and privacy policy", "How to play"};
            html(exchange, 200, titles[path.charAt(6) - '3'], "This page comes from the server stand-in.");
        } else if (path.endsWith(".apk")) {
            send(exchange, 200, "application/vnd.android.package-archive", ("stand-in package " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            html(exchange, 404, "Not found", path);
        }
    }
}
