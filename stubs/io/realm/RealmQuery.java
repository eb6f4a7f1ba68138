/* Stand-in for Realm Java (io.realm): Realm's native core loads on no desktop JVM, so this is a plain
 * in-memory store with the members the app calls. Not the real library. */
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Conditions over the rows of a class, a list or a result; joined by AND unless or() comes
 * between, grouped by beginGroup/endGroup, negated by not(), then sorted.
 */
public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final Supplier<List<E>> source;
    private final RealmStore store;

    private static final class Group {
        final List<List<Predicate<Object>>> anyOf = new ArrayList<>();
        boolean negateNext;

        Group() {
            anyOf.add(new ArrayList<>());
        }

        Predicate<Object> asPredicate() {
            List<List<Predicate<Object>>> terms = new ArrayList<>(anyOf);
            return o -> {
                for (List<Predicate<Object>> all : terms) {
                    boolean ok = true;
                    for (Predicate<Object> p : all) {
                        if (!p.test(o)) {
                            ok = false;
                            break;
                        }
                    }
                    if (ok) {
                        return true;
                    }
                }
                return false;
            };
        }
    }

    private final Deque<Group> groups = new ArrayDeque<>();
    private String[] sortFields;
    private Sort[] sortOrders;
    private long limit = -1;
    private String distinctField;

    RealmQuery(Realm realm, Class<E> clazz, Supplier<List<E>> source) {
        this.realm = realm;
        this.clazz = clazz;
        this.source = source;
        this.store = realm != null ? realm.store : null;
        groups.push(new Group());
    }

    private RealmStore store() {
        if (store != null) {
            return store;
        }
        List<E> rows = source.get();
        for (E e : rows) {
            if (e instanceof RealmObject && ((RealmObject) e).realm$store != null) {
                return ((RealmObject) e).realm$store;
            }
        }
        return null;
    }

    private RealmQuery<E> add(Predicate<Object> p) {
        // A query built from a list or a result has no Realm here, so it is never checked for
        // being open, unlike Realm, which throws once its Realm is closed.
        if (realm != null) {
            realm.checkOpen();
        }
        Group g = groups.peek();
        if (g.negateNext) {
            p = p.negate();
            g.negateNext = false;
        }
        g.anyOf.get(g.anyOf.size() - 1).add(p);
        return this;
    }

    private void checkField(String fieldName) {
        if (clazz != null) {
            Class<?> c = clazz;
            for (String part : fieldName.split("\\.")) {
                java.lang.reflect.Field f = RealmStore.field(c, part);
                c = f.getType();
            }
        }
    }

    private RealmQuery<E> cond(String fieldName, Predicate<Object> onValue) {
        checkField(fieldName);
        return add(o -> onValue.test(RealmStore.valueAt(o, fieldName)));
    }

    // ---- conditions ----

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return cond(fieldName, v -> RealmStore.sameValue(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        if (casing == Case.INSENSITIVE) {
            return cond(fieldName, v -> v == null ? value == null : value != null && ((String) v).equalsIgnoreCase(value));
        }
        return equalTo(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return cond(fieldName, v -> RealmStore.sameValue(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return cond(fieldName, v -> RealmStore.sameValue(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Short value) {
        return cond(fieldName, v -> RealmStore.sameValue(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Byte value) {
        return cond(fieldName, v -> RealmStore.sameValue(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Double value) {
        return cond(fieldName, v -> RealmStore.sameValue(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Float value) {
        return cond(fieldName, v -> RealmStore.sameValue(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return cond(fieldName, v -> RealmStore.sameValue(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return cond(fieldName, v -> RealmStore.sameValue(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, byte[] value) {
        return cond(fieldName, v -> RealmStore.sameValue(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return cond(fieldName, v -> !RealmStore.sameValue(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return cond(fieldName, v -> !RealmStore.sameValue(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return cond(fieldName, v -> !RealmStore.sameValue(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return cond(fieldName, v -> !RealmStore.sameValue(v, value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        // A null or empty array here simply matches no row, unlike Realm, which throws
        // IllegalArgumentException when the condition is added.
        return cond(fieldName, v -> values != null && Arrays.asList(values).contains(v));
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return cond(fieldName, v -> {
            // A null array is not checked when the condition is added and only fails when the
            // query runs, unlike Realm, which rejects null or empty values at once with
            // IllegalArgumentException.
            for (Integer x : values) {
                if (RealmStore.sameValue(v, x)) return true;
            }
            return false;
        });
    }

    public RealmQuery<E> in(String fieldName, Long[] values) {
        return cond(fieldName, v -> {
            for (Long x : values) {
                if (RealmStore.sameValue(v, x)) return true;
            }
            return false;
        });
    }

    public RealmQuery<E> isNull(String fieldName) {
        return cond(fieldName, v -> v == null);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return cond(fieldName, v -> v != null);
    }

    public RealmQuery<E> isEmpty(String fieldName) {
        return cond(fieldName, v -> v == null || (v instanceof String && ((String) v).isEmpty())
                || (v instanceof List && ((List<?>) v).isEmpty()) || (v instanceof byte[] && ((byte[]) v).length == 0));
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        return cond(fieldName, v -> !(v == null || (v instanceof String && ((String) v).isEmpty())
                || (v instanceof List && ((List<?>) v).isEmpty()) || (v instanceof byte[] && ((byte[]) v).length == 0)));
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            // Both sides are compared as doubles, so longs above 2^53 can compare equal here,
            // unlike Realm, which compares integer fields exactly.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        @SuppressWarnings("unchecked")
        Comparable<Object> ca = (Comparable<Object>) a;
        return ca.compareTo(b);
    }

    private RealmQuery<E> compareWith(String fieldName, Object value, Predicate<Integer> test) {
        return cond(fieldName, v -> v != null && value != null && test.test(compare(v, value)));
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return compareWith(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, double value) {
        return compareWith(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return compareWith(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return compareWith(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, double value) {
        return compareWith(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return compareWith(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return compareWith(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, double value) {
        return compareWith(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return compareWith(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return compareWith(fieldName, value, c -> c <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, double value) {
        return compareWith(fieldName, value, c -> c <= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return compareWith(fieldName, value, c -> c <= 0);
    }

    public RealmQuery<E> between(String fieldName, long from, long to) {
        return compareWith(fieldName, from, c -> c >= 0).compareWith(fieldName, to, c -> c <= 0);
    }

    private RealmQuery<E> text(String fieldName, String value, Case casing, java.util.function.BiPredicate<String, String> test) {
        boolean sensitive = casing == null || casing == Case.SENSITIVE;
        return cond(fieldName, v -> v != null && value != null && (sensitive
                ? test.test((String) v, value)
                : test.test(((String) v).toLowerCase(java.util.Locale.ROOT), value.toLowerCase(java.util.Locale.ROOT))));
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return text(fieldName, value, null, String::startsWith);
    }

    public RealmQuery<E> beginsWith(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, String::startsWith);
    }

    public RealmQuery<E> endsWith(String fieldName, String value) {
        return text(fieldName, value, null, String::endsWith);
    }

    public RealmQuery<E> endsWith(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, String::endsWith);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return text(fieldName, value, null, String::contains);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return text(fieldName, value, casing, String::contains);
    }

    public RealmQuery<E> or() {
        Group g = groups.peek();
        if (g.anyOf.get(g.anyOf.size() - 1).isEmpty()) {
            throw new IllegalArgumentException("Missing left-hand side of OR");
        }
        g.anyOf.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> not() {
        groups.peek().negateNext = true;
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new IllegalStateException("Subqueries have not been closed. Insert endGroup() to fix this.");
        }
        Group g = groups.pop();
        return add(g.asPredicate());
    }

    // ---- order ----

    public RealmQuery<E> sort(String fieldName) {
        return sort(new String[]{fieldName}, new Sort[]{Sort.ASCENDING});
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return sort(new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        for (String f : fieldNames) {
            checkField(f);
        }
        this.sortFields = fieldNames;
        this.sortOrders = sortOrders;
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) {
            throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        }
        this.limit = limit;
        return this;
    }

    public RealmQuery<E> distinct(String fieldName) {
        checkField(fieldName);
        this.distinctField = fieldName;
        return this;
    }

    private static int compareForSort(Object a, Object b) {
        // Realm orders nulls before values.
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return compare(a, b);
    }

    // ---- results ----

    private List<E> run() {
        if (groups.size() != 1) {
            throw new IllegalStateException("Subqueries have not been closed. Insert endGroup() to fix this.");
        }
        Predicate<Object> p = groups.peek().asPredicate();
        List<E> out = new ArrayList<>();
        List<Object> seen = new ArrayList<>();
        for (E e : source.get()) {
            if (e instanceof RealmObject && ((RealmObject) e).realm$deleted) {
                continue;
            }
            if (p.test(e)) {
                if (distinctField != null) {
                    Object key = RealmStore.valueAt(e, distinctField);
                    boolean dup = false;
                    for (Object s : seen) {
                        if (RealmStore.sameValue(s, key)) {
                            dup = true;
                            break;
                        }
                    }
                    if (dup) {
                        continue;
                    }
                    seen.add(key);
                }
                out.add(e);
            }
        }
        if (sortFields != null) {
            String[] fields = sortFields;
            Sort[] orders = sortOrders;
            Comparator<E> cmp = (a, b) -> {
                for (int i = 0; i < fields.length; i++) {
                    int c = compareForSort(RealmStore.valueAt(a, fields[i]), RealmStore.valueAt(b, fields[i]));
                    if (c != 0) {
                        return orders[i] == Sort.ASCENDING ? c : -c;
                    }
                }
                return 0;
            };
            out.sort(cmp);
        }
        if (limit >= 0 && out.size() > limit) {
            out = new ArrayList<>(out.subList(0, (int) limit));
        }
        return out;
    }

    public RealmResults<E> findAll() {
        if (realm != null) {
            realm.checkOpen();
        }
        run();
        return new RealmResults<>(store(), this::run);
    }

    public RealmResults<E> findAllAsync() {
        // This runs at once and the result is complete on return, unlike Realm, which hands back
        // results that load later on a background thread.
        return findAll();
    }

    public E findFirst() {
        if (realm != null) {
            realm.checkOpen();
        }
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The first row, marked to be delivered to its first change listener; when nothing matches, an
     * object that is not valid, as Realm hands back.
     */
    public E findFirstAsync() {
        E found = findFirst();
        RealmObject o;
        if (found == null) {
            // Only a query over an empty list has no class, so only there does this throw; Realm
            // builds its empty result in every case.
            if (clazz == null) {
                throw new IllegalStateException("No class to build an empty result of.");
            }
            o = (RealmObject) RealmStore.newInstance(clazz);
            o.realm$store = store();
            o.realm$deleted = true;
            @SuppressWarnings("unchecked")
            E e = (E) o;
            found = e;
        } else {
            o = (RealmObject) found;
        }
        o.realm$async = true;
        return found;
    }

    public long count() {
        return run().size();
    }

    static Number aggregate(List<?> rows, String fieldName, boolean max) {
        Number best = null;
        for (Object o : rows) {
            Object v = RealmStore.valueAt(o, fieldName);
            if (v instanceof Number) {
                Number n = (Number) v;
                if (best == null || (max ? compare(n, best) > 0 : compare(n, best) < 0)) {
                    best = n;
                }
            }
        }
        if (best instanceof Integer || best instanceof Short || best instanceof Byte) {
            return best.longValue();
        }
        return best;
    }

    static Number sum(List<?> rows, String fieldName) {
        long l = 0;
        double d = 0;
        boolean floating = false;
        for (Object o : rows) {
            Object v = RealmStore.valueAt(o, fieldName);
            if (v instanceof Double || v instanceof Float) {
                floating = true;
                d += ((Number) v).doubleValue();
            } else if (v instanceof Number) {
                l += ((Number) v).longValue();
            }
        }
        return floating ? (Number) (d + l) : (Number) l;
    }

    public Number max(String fieldName) {
        checkField(fieldName);
        return aggregate(run(), fieldName, true);
    }

    public Number min(String fieldName) {
        checkField(fieldName);
        return aggregate(run(), fieldName, false);
    }

    public Number sum(String fieldName) {
        checkField(fieldName);
        return sum(run(), fieldName);
    }

    public double average(String fieldName) {
        // The field name is not checked here, unlike max, min and sum, and unlike Realm, which
        // throws IllegalArgumentException for an unknown field.
        List<E> rows = run();
        if (rows.isEmpty()) {
            return 0;
        }
        // Divides by every matching row, so rows whose field is null count as zero here, unlike
        // Realm, which leaves them out of the average; for 4, null and 8 this gives 4.0 where
        // Realm gives 6.0.
        return sum(rows, fieldName).doubleValue() / rows.size();
    }
}
