// Stand-in for the guide SDK's missing resource codec (jp.co.dalratix.omotenashiguidelib.utils.Decompressor):
// resource blobs are gzip-compressed JSON; toLocale reads a language code such as "ja" or "zh-Hant".
package jp.co.dalratix.omotenashiguidelib.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;

public final class Decompressor {
    private Decompressor() {
    }

    public static byte[] decompress(byte[] data) throws IOException {
        if (data == null) throw new IOException("no data");
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return IOUtils.toByteArray(in);
        }
    }

    public static Locale toLocale(String code) {
        return code == null ? Locale.ROOT : Locale.forLanguageTag(code.replace('_', '-'));
    }
}
