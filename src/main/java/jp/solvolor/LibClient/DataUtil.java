package jp.solvolor.LibClient;

/** The library's data helpers under the client package's name: see {@link jp.solvolor.LibBase.DataUtil}. */
public class DataUtil extends jp.solvolor.LibBase.DataUtil {
}
