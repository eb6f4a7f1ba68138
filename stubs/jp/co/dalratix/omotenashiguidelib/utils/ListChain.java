// Stand-in for the guide SDK's missing list helper (jp.co.dalratix.omotenashiguidelib.utils.ListChain).
package jp.co.dalratix.omotenashiguidelib.utils;

import java.util.ArrayList;
import java.util.List;

public final class ListChain<T> {
    public interface Mapper<T, R> {
        R call(T value);
    }

    private final List<T> list;

    private ListChain(List<T> list) {
        this.list = list;
    }

    public static <T> ListChain<T> wrap(List<T> list) {
        return new ListChain<>(list == null ? new ArrayList<T>() : list);
    }

    public <R> ListChain<R> map(Mapper<T, R> mapper) {
        List<R> out = new ArrayList<>(list.size());
        for (T value : list) out.add(mapper.call(value));
        return new ListChain<>(out);
    }

    public List<T> toList() {
        return list;
    }
}
