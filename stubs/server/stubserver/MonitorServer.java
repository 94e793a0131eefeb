/*
 * Stand-in for the data centre's monitoring server, which is not to be had here: the real one
 * commands the room's machines, this one commands nothing. It serves the app's protocol under
 * http://127.0.0.1:PORT/android/loginservice/ and computes every answer from the request and the
 * tables in stubs/data (users, values, history, alarms, operations, card swipes, the two setting
 * files and their images). Control requests change only its own state and are printed.
 *
 * Run: java stubs/server/stubserver/MonitorServer.java PORT [DATA_DIR]   (DATA_DIR: stubs/data)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Answers the app's login.aspx and query.aspx POSTs, and GETs for machineroom.xml, setting.xml and
 * images/, all from files under the data folder. Unknown pages, questions or files, and short
 * params, get 404. Request bodies are split on & and = and URL-decoded as UTF-8. setcontrolbutton
 * only records the id in presses, and setcontrolvalue only overwrites the stored value; both
 * answer OK.
 */
public class MonitorServer {
    static final String ANY = "全部";

    private final Path dir;
    /** every item of machineroom.xml: id, item, device, room */
    private final List<String[]> items = new ArrayList<>();
    /** id -> value, unit, alarm, image state; setcontrolvalue changes it */
    private final Map<String, String[]> values = new LinkedHashMap<>();
    /** ids of the control buttons pressed, in order */
    public final List<String> presses = Collections.synchronizedList(new ArrayList<>());
    public HttpServer http;

    public MonitorServer(Path dir) throws Exception {
        this.dir = dir;
        NodeList rooms = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(dir.resolve("machineroom.xml").toFile()).getElementsByTagName("MachineRoom");
        for (int r = 0; r < rooms.getLength(); r++) {
            Element room = (Element) rooms.item(r);
            NodeList devices = room.getElementsByTagName("Device");
            for (int d = 0; d < devices.getLength(); d++) {
                Element device = (Element) devices.item(d);
                NodeList ins = device.getElementsByTagName("Ins");
                for (int i = 0; i < ins.getLength(); i++) {
                    Element item = (Element) ins.item(i);
                    items.add(new String[] {item.getAttribute("id"), item.getTextContent().trim(),
                            device.getAttribute("name"), room.getAttribute("name")});
                }
            }
        }
        for (String[] v : table("values.txt")) {
            values.put(v[0], new String[] {v[1], v[2], v[3], v[4]});
        }
    }

    /** Starts serving on 127.0.0.1:port (0 takes a free port). */
    public static MonitorServer start(int port, Path dir) throws Exception {
        MonitorServer server = new MonitorServer(dir);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/android/loginservice/", server::handle);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        MonitorServer server = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("monitoring stand-in at http://127.0.0.1:" + server.http.getAddress().getPort()
                + "/android/loginservice/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/android/loginservice/".length());
        byte[] body;
        int status = 200;
        try {
            if ("POST".equals(ex.getRequestMethod())) {
                Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String answer;
                if (name.equals("login.aspx")) {
                    answer = login(form.getOrDefault("username", ""), form.getOrDefault("password", ""));
                } else if (name.equals("query.aspx")) {
                    answer = query(form.getOrDefault("question", ""), form.getOrDefault("param", ""));
                } else {
                    throw new IllegalArgumentException("no such page: " + name);
                }
                System.out.println(name + " " + form + " -> " + answer);
                body = answer.getBytes(StandardCharsets.UTF_8);
            } else {
                Path file = name.startsWith("images/") ? dir.resolve("images").resolve(name.substring(7)).normalize()
                        : dir.resolve(name).normalize();
                boolean served = name.equals("machineroom.xml") || name.equals("setting.xml")
                        || file.getParent().equals(dir.resolve("images").normalize());
                if (!served || !Files.isRegularFile(file)) {
                    throw new IllegalArgumentException("no such file: " + name);
                }
                System.out.println("GET " + name);
                body = Files.readAllBytes(file);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            status = 404;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    String login(String user, String password) throws IOException {
        for (String[] u : table("users.txt")) {
            if (u[0].equals(user) && u[1].equals(password)) {
                return Files.readString(dir.resolve("uiversion.txt")).trim();
            }
        }
        return "登录失败：用户名或密码错误";
    }

    String query(String question, String param) throws IOException {
        String[] p = param.split(";", -1);
        switch (question) {
            case "getdownloadimages":
                try (Stream<Path> files = Files.list(dir.resolve("images"))) {
                    return files.map(f -> f.getFileName().toString()).sorted().collect(Collectors.joining(";"));
                }
            case "getinsdevname":
                return join(items, i -> i[0] + "&" + i[1] + "&" + i[2]);
            case "getallvalue":
                return join(new ArrayList<>(values.entrySet()),
                        e -> e.getKey() + "&" + itemName(e.getKey()) + "&" + e.getValue()[0] + "&" + e.getValue()[2]);
            case "getrealtimevalueunit": {
                List<String> ids = new ArrayList<>();
                for (String id : p) {
                    if (values.containsKey(id)) {
                        ids.add(id);
                    }
                }
                return join(ids, id -> id + "&" + String.join("&", reorder(values.get(id))));
            }
            case "gethistorydate":
                return String.join(";", new TreeSet<>(column(table("history.txt"), 1)));
            case "gethistorydataunit": {
                List<String> dates = List.of(p).subList(4, 4 + Integer.parseInt(p[3]));
                return rows(table("history.txt"), h -> h[0].equals(p[2]) && dates.contains(h[1]),
                        h -> h[1] + " " + h[2] + " " + itemName(h[0]) + " " + h[3] + values.getOrDefault(h[0], new String[] {"", ""})[1]);
            }
            case "getallname":
                return distinct(column(items, 3)) + "%" + distinct(column(items, 2)) + "%" + distinct(column(items, 1));
            case "getdevfromroom":
                return distinct(column(filter(items, i -> any(p[0], i[3])), 2));
            case "getinsfromdevroom":
                return distinct(column(filter(items, i -> any(p[0], i[2]) && any(p[1], i[3])), 1));
            case "getalarmdata":
                return rows(table("alarms.txt"), a -> any(p[0], a[2]) && any(p[1], a[3]) && any(p[2], a[4])
                        && between(a[0], p[3], p[4]), a -> String.join(" ", a));
            case "getuserandname": {
                List<String[]> users = table("users.txt");
                return distinct(column(users, 0)) + "#" + distinct(column(users, 2));
            }
            case "getoperationdata":
                return rows(table("operations.txt"), o -> any(p[0], o[2]) && any(p[1], o[3])
                        && between(o[0], p[2], p[3]) && o[4].contains(p[4]), o -> String.join(" ", o));
            case "getcardnamedepdoor": {
                List<String[]> access = table("access.txt");
                return distinct(column(access, 2)) + "#" + distinct(column(access, 3)) + "#"
                        + distinct(column(access, 4)) + "#" + distinct(column(access, 5));
            }
            case "getaccessdata":
                return rows(table("access.txt"), a -> any(p[0], a[2]) && any(p[1], a[3]) && any(p[2], a[4])
                        && any(p[3], a[5]) && between(a[0], p[4], p[5]), a -> String.join(" ", a));
            case "setcontrolbutton":
                presses.add(param);
                System.out.println("control button " + param + " pressed (stand-in: no device is commanded)");
                return "OK";
            case "setcontrolvalue": {
                String[] iv = param.split(":", 2);
                values.computeIfAbsent(iv[0], id -> new String[] {"", "", "0", "0"})[0] = iv[1];
                return "OK";
            }
            default:
                throw new IllegalArgumentException("no such question: " + question);
        }
    }

    /** value, unit, alarm, state -> value, alarm, unit, state (the order of getrealtimevalueunit) */
    private static List<String> reorder(String[] v) {
        return List.of(v[0], v[2], v[1], v[3]);
    }

    private String itemName(String id) {
        for (String[] i : items) {
            if (i[0].equals(id)) {
                return i[1];
            }
        }
        return "";
    }

    private static boolean any(String wanted, String have) {
        return wanted.equals(ANY) || wanted.equals(have);
    }

    /** dates compare as yyyy-MM-dd; an empty bound is open */
    private static boolean between(String date, String begin, String end) {
        return (begin.isEmpty() || date.compareTo(begin) >= 0) && (end.isEmpty() || date.compareTo(end) <= 0);
    }

    private List<String[]> table(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split(",", -1));
            }
        }
        return rows;
    }

    private static List<String[]> filter(List<String[]> rows, Predicate<String[]> keep) {
        return rows.stream().filter(keep).collect(Collectors.toList());
    }

    private static List<String> column(List<String[]> rows, int i) {
        return rows.stream().map(r -> r[i]).collect(Collectors.toList());
    }

    private static String distinct(List<String> names) {
        return String.join(";", new LinkedHashSet<>(names));
    }

    private static String rows(List<String[]> rows, Predicate<String[]> keep, Function<String[], String> show) {
        return join(filter(rows, keep), show);
    }

    private static <T> String join(List<T> list, Function<T, String> show) {
        return list.stream().map(show).collect(Collectors.joining(";"));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
