/*
 * Stand-in for the offers API (XML, HTTP Basic auth): cities, industries, companies, stores,
 * offers (products and brochures) and keywords from the data set api.xml, filtered, sorted and
 * paged by each request's parameters as the app's clients send them.
 */
package standin;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

final class Api {

    /** Radius of a location given without one, in km. */
    private static final double DEFAULT_RADIUS_KM = 50;

    private final Document mData;

    Api() throws IOException {
        try {
            mData = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(StandInServer.class.getResourceAsStream("/standin/api.xml"));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * The XML answer for the path and its parameters (a value per repeated parameter), or null if
     * there is no such resource. One request at a time: the data set's DOM is not thread-safe.
     */
    synchronized String get(String path, Map<String, List<String>> query) throws Exception {
        String[] segments = path.substring(1).split("/");
        Document answer = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Request request = new Request(query);
        Element root;
        if (segments.length == 2 && !segments[0].equals("offers") || segments.length == 3) {
            // A single resource: /cities/1, /offers/products/1001
            Element found = byId(singular(segments[segments.length - 2]), Long.parseLong(segments[segments.length - 1]));
            if (found == null) {
                return null;
            }
            root = render(answer, found, request);
        } else if (segments.length == 1) {
            String list = segments[0];
            List<Element> items;
            switch (list) {
                case "cities":
                    items = request.sorted(all("city"), "distance");
                    break;
                case "companies":
                    items = companies(request);
                    break;
                case "keywords":
                    items = keywords(request);
                    break;
                case "offers":
                    items = offers(request);
                    break;
                case "stores":
                    items = stores(request);
                    break;
                default:
                    return null;
            }
            root = answer.createElement(singular(list) + "Result");
            Element listElement = answer.createElement(list);
            listElement.setAttribute("total", String.valueOf(items.size()));
            for (Element item : request.page(items)) {
                listElement.appendChild(render(answer, item, request));
            }
            root.appendChild(listElement);
            if (list.equals("companies") && request.has("facet")) {
                root.appendChild(industryFacet(answer, items));
            }
        } else {
            return null;
        }
        answer.appendChild(root);
        return toString(answer);
    }

    /**
     * The titles of the keywords, offers and companies that start with the term, ignoring case, as
     * the search suggestions.
     */
    synchronized List<String> terms(String term) {
        List<String> terms = new ArrayList<>();
        for (Element element : all("keyword", "product", "brochure", "company")) {
            String title = text(element, "title");
            if (title.toLowerCase(Locale.GERMAN).startsWith(term.toLowerCase(Locale.GERMAN)) && !terms.contains(title)) {
                terms.add(title);
            }
        }
        return terms;
    }

    /** The entity of a path segment: "cities" holds "city" elements. */
    private static String singular(String segment) {
        return segment.endsWith("ies") ? segment.replaceAll("ies$", "y") : segment.replaceAll("s$", "");
    }

    // ---- selections ----

    private List<Element> companies(Request request) {
        List<Element> companies = new ArrayList<>();
        for (Element company : all("company")) {
            if (request.matchesIds("id", company) && (!request.hasGeo() || !nearestStores(company, request).isEmpty())) {
                companies.add(company);
            }
        }
        return companies;
    }

    private List<Element> keywords(Request request) {
        List<Element> keywords = new ArrayList<>();
        String search = request.value("search");
        for (Element keyword : all("keyword")) {
            if (search != null && text(keyword, "title").equalsIgnoreCase(search.trim())) {
                keywords.add(keyword);
            }
        }
        return keywords;
    }

    private List<Element> stores(Request request) {
        List<Element> stores = new ArrayList<>();
        for (Element store : all("store")) {
            Element company = byId("company", linkId(store, "company"));
            if (request.matchesIds("id", store)
                    && !request.values("id_exclude").contains(store.getAttribute("id"))
                    && request.matches("company_id", linkId(store, "company"))
                    && request.matches("industry_id", linkId(store, "industry"))
                    && request.contains("search", text(store, "title") + " " + text(company, "title"))
                    && (!"true".equals(request.value("has_offers")) || !offersOf(company).isEmpty())
                    && request.withinRadius(store)
                    && request.isOpen(store)) {
                stores.add(store);
            }
        }
        return request.sorted(stores, request.value("sort"));
    }

    private List<Element> offers(Request request) {
        List<Long> storeCompanies = new ArrayList<>();
        for (String storeId : request.values("store_id")) {
            storeCompanies.add(linkId(byId("store", Long.parseLong(storeId)), "company"));
        }
        Element related = request.has("related_product_id")
                ? byId("product", Long.parseLong(request.value("related_product_id")))
                : request.has("related_brochure_id") ? byId("brochure", Long.parseLong(request.value("related_brochure_id"))) : null;
        List<Element> offers = new ArrayList<>();
        for (Element offer : all("product", "brochure")) {
            long companyId = linkId(offer, "company");
            Element company = byId("company", companyId);
            String type = request.value("type");
            if ((type == null || type.equals(offer.getTagName()))
                    && request.matchesIds(offer.getTagName() + "_id", offer)
                    && request.matches("company_id", companyId)
                    && request.matches("industry_id", linkId(company, "industry"))
                    && (storeCompanies.isEmpty() || storeCompanies.contains(companyId))
                    && (related == null || related != offer
                            && linkId(byId("company", linkId(related, "company")), "industry") == linkId(company, "industry"))
                    && request.contains("search", text(offer, "title"))
                    && request.visibleFrom(validFrom(offer))
                    && (request.has("store_id") || !request.hasGeo() || !nearestStores(company, request).isEmpty())) {
                offers.add(offer);
            }
        }
        return request.sorted(offers, request.value("sort"));
    }

    private Element industryFacet(Document answer, List<Element> companies) {
        Map<String, Integer> hits = new LinkedHashMap<>();
        for (Element company : companies) {
            hits.merge(String.valueOf(linkId(company, "industry")), 1, Integer::sum);
        }
        Element industries = answer.createElement("industries");
        industries.setAttribute("total", String.valueOf(hits.size()));
        for (Map.Entry<String, Integer> hit : hits.entrySet()) {
            Element industry = (Element) answer.importNode(byId("industry", Long.parseLong(hit.getKey())), true);
            industry.setAttribute("hits", String.valueOf(hit.getValue()));
            industries.appendChild(industry);
        }
        return industries;
    }

    // ---- rendering ----

    /**
     * The element as the API sends it: computed attributes added, the data set's own removed.
     */
    private Element render(Document answer, Element source, Request request) {
        Element element = (Element) answer.importNode(source, true);
        switch (source.getTagName()) {
            case "company":
                element.setAttribute("has_offers", String.valueOf(!offersOf(source).isEmpty()));
                break;
            case "store":
                Element company = byId("company", linkId(source, "company"));
                element.setAttribute("has_products", String.valueOf(!offersOf(company, "product").isEmpty()));
                element.setAttribute("has_brochures", String.valueOf(!offersOf(company, "brochure").isEmpty()));
                if (request.hasGeo()) {
                    element.setAttribute("distance", String.format(Locale.ENGLISH, "%.1f", request.distanceKm(source)));
                }
                break;
            case "product":
            case "brochure":
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY);
                appendText(element, "valid_from", format.format(validFrom(source)));
                appendText(element, "valid_to", format.format(new Date(validFrom(source).getTime()
                        + TimeUnit.DAYS.toMillis(Integer.parseInt(source.getAttribute("x_valid_to"))
                        - Integer.parseInt(source.getAttribute("x_valid_from")) + 1) - 1000)));
                element.removeAttribute("x_valid_from");
                element.removeAttribute("x_valid_to");
                if ("true".equals(request.value("with_store"))) {
                    Element store = storeFor(source, request);
                    if (store != null) {
                        element.appendChild(render(answer, store, request));
                    }
                }
                break;
            default:
                break;
        }
        return element;
    }

    /**
     * The store that an offer is shown with: the requested one, else the nearest of its company.
     */
    private Element storeFor(Element offer, Request request) {
        long companyId = linkId(offer, "company");
        for (String storeId : request.values("store_id")) {
            Element store = byId("store", Long.parseLong(storeId));
            if (linkId(store, "company") == companyId) {
                return store;
            }
        }
        List<Element> stores = request.hasGeo() ? nearestStores(byId("company", companyId), request) : new ArrayList<Element>();
        return stores.isEmpty() ? null : stores.get(0);
    }

    private List<Element> nearestStores(Element company, Request request) {
        List<Element> stores = new ArrayList<>();
        for (Element store : all("store")) {
            if (linkId(store, "company") == Long.parseLong(company.getAttribute("id")) && request.withinRadius(store)) {
                stores.add(store);
            }
        }
        if (request.hasGeo()) {
            stores.sort(Comparator.comparingDouble(request::distanceKm));
        }
        return stores;
    }

    private List<Element> offersOf(Element company, String... types) {
        List<Element> offers = new ArrayList<>();
        for (Element offer : types.length == 0 ? all("product", "brochure") : all(types)) {
            if (linkId(offer, "company") == Long.parseLong(company.getAttribute("id"))) {
                offers.add(offer);
            }
        }
        return offers;
    }

    /** The great-circle distance between the two points. */
    static double distanceKm(double latitude1, double longitude1, double latitude2, double longitude2) {
        double lat1 = Math.toRadians(latitude1);
        double lat2 = Math.toRadians(latitude2);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Date validFrom(Element offer) {
        long today = System.currentTimeMillis() / TimeUnit.DAYS.toMillis(1) * TimeUnit.DAYS.toMillis(1);
        return new Date(today + TimeUnit.DAYS.toMillis(Integer.parseInt(offer.getAttribute("x_valid_from"))));
    }

    // ---- data access ----

    /** The data set's entries of these kinds, in data set order (which is their popularity). */
    private List<Element> all(String... tags) {
        List<Element> elements = new ArrayList<>();
        for (Node node = mData.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
            for (Node entry = node.getFirstChild(); entry != null; entry = entry.getNextSibling()) {
                if (entry instanceof Element && java.util.Arrays.asList(tags).contains(((Element) entry).getTagName())) {
                    elements.add((Element) entry);
                }
            }
        }
        return elements;
    }

    private Element byId(String tag, long id) {
        for (Element element : all(tag)) {
            if (element.getAttribute("id").equals(String.valueOf(id))) {
                return element;
            }
        }
        return null;
    }

    /** The id of the element's link to a company or industry. */
    static long linkId(Element element, String link) {
        return Long.parseLong(child(element, link).getAttribute("id"));
    }

    static Element child(Element element, String tag) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals(tag)) {
                return (Element) node;
            }
        }
        return null;
    }

    static String text(Element element, String tag) {
        Element child = child(element, tag);
        return child == null ? "" : child.getTextContent();
    }

    private static void appendText(Element element, String tag, String text) {
        Element child = element.getOwnerDocument().createElement(tag);
        child.setTextContent(text);
        element.appendChild(child);
    }

    private static String toString(Document document) throws Exception {
        StringWriter out = new StringWriter();
        javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.transform(new DOMSource(document), new StreamResult(out));
        return out.toString();
    }

    /**
     * The parameters of one request and the rules that they select and order by.
     */
    private static final class Request {

        private final Map<String, List<String>> mQuery;
        private final double[] mGeo;

        Request(Map<String, List<String>> query) {
            mQuery = query;
            String geo = value("geo");
            if (geo == null) {
                mGeo = null;
            } else {
                String[] parts = geo.split(",");
                double radius = parts.length < 3 ? DEFAULT_RADIUS_KM : parts[2].equals("*") ? Double.MAX_VALUE : Double.parseDouble(parts[2]);
                mGeo = new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), radius};
            }
        }

        boolean has(String name) {
            return mQuery.containsKey(name);
        }

        String value(String name) {
            List<String> values = mQuery.get(name);
            return values == null ? null : values.get(0);
        }

        List<String> values(String name) {
            List<String> values = mQuery.get(name);
            return values == null ? new ArrayList<String>() : values;
        }

        boolean hasGeo() {
            return mGeo != null;
        }

        boolean matches(String name, long id) {
            return !has(name) || values(name).contains(String.valueOf(id));
        }

        boolean matchesIds(String name, Element element) {
            return matches(name, Long.parseLong(element.getAttribute("id")));
        }

        boolean contains(String name, String text) {
            String search = value(name);
            return search == null || text.toLowerCase(Locale.GERMAN).contains(search.trim().toLowerCase(Locale.GERMAN));
        }

        /** "from,to" dates (yyyy-MM-dd) that the offer's start lies between. */
        boolean visibleFrom(Date validFrom) {
            String range = value("visible_from");
            if (range == null) {
                return true;
            }
            String[] parts = range.split(",");
            String from = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(validFrom);
            return from.compareTo(parts[0].substring(0, 10)) >= 0 && from.compareTo(parts[1].substring(0, 10)) <= 0;
        }

        double distanceKm(Element element) {
            return Api.distanceKm(mGeo[0], mGeo[1], Double.parseDouble(text(element, "latitude")),
                    Double.parseDouble(text(element, "longitude")));
        }

        boolean withinRadius(Element store) {
            return mGeo == null || distanceKm(store) <= mGeo[2];
        }

        /** "day,HH:mm,HH:mm" (day 0 is Sunday): a store open for that whole period. */
        boolean isOpen(Element store) {
            String hours = value("hours");
            if (hours == null) {
                return true;
            }
            String[] period = hours.split(",");
            NodeList weekdays = store.getElementsByTagName("weekday");
            for (int i = 0; i < weekdays.getLength(); i++) {
                Element hour = (Element) weekdays.item(i).getParentNode();
                if (Integer.parseInt(weekdays.item(i).getTextContent()) % 7 == Integer.parseInt(period[0])) {
                    NodeList times = hour.getElementsByTagName("time");
                    for (int t = 0; t < times.getLength(); t++) {
                        Element time = (Element) times.item(t);
                        if (time.getAttribute("from").compareTo(period[1]) <= 0 && time.getAttribute("to").compareTo(period[2]) >= 0) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Sorted by the first key that applies: distance (with a location), price (products
         * first), visible_from (newest first), relevance (title starting with the search term
         * first); the data set's order (popularity) otherwise.
         */
        List<Element> sorted(List<Element> elements, String sort) {
            List<Element> sorted = new ArrayList<>(elements);
            List<String> keys = new ArrayList<>(values("sort"));
            if (sort != null && keys.isEmpty()) {
                keys.add(sort);
            }
            for (String key : keys) {
                Comparator<Element> order = null;
                if (key.equals("distance") && hasGeo()) {
                    order = Comparator.comparingDouble(this::distanceKm);
                } else if (key.startsWith("price")) {
                    order = Comparator.comparingDouble(e -> e.getTagName().equals("product")
                            ? Double.parseDouble(text(e, "price")) : Double.MAX_VALUE);
                    if (key.endsWith("desc")) {
                        order = order.reversed();
                    }
                } else if (key.equals("visible_from")) {
                    order = Comparator.comparing(Api::validFrom).reversed();
                } else if (key.equals("relevance") && has("search")) {
                    order = Comparator.comparing(e -> !text(e, "title").toLowerCase(Locale.GERMAN)
                            .startsWith(value("search").trim().toLowerCase(Locale.GERMAN)));
                }
                if (order != null) {
                    sorted.sort(order);
                    break;
                }
            }
            return sorted;
        }

        /** "offset,count" (limit), by default the first 30. */
        List<Element> page(List<Element> elements) {
            String limit = value("limit");
            String[] parts = limit == null ? new String[]{"0", "30"} : limit.split(",");
            int from = Math.min(Integer.parseInt(parts[0]), elements.size());
            return elements.subList(from, Math.min(from + Integer.parseInt(parts[1]), elements.size()));
        }
    }
}
