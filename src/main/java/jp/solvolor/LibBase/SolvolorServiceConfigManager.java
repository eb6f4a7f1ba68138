/*
 * Builds a service configuration from an XML response and keeps it together with the URL it came
 * from and, once set, the host server URLs. The constructor parses at once and stores the result
 * in a final field. A parse failure or a document with no usable entries leaves that field null
 * for good, so callers of getConfig must allow for null. hostServerUrls stays null until
 * setSolvolorHostServerUrl receives input that SolvolorHostServerUrl.parse accepts.
 */
package jp.solvolor.LibBase;

import android.text.TextUtils;

import java.util.ArrayList;

import jp.solvolor.LibUtil.TextUtil;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SolvolorServiceConfigManager {

	//	サービスコンフィグのURL
	private final String configUrl;
	
	//	サービスコンフィグ
	private final SolvolorServiceConfig config;
	
	//	APIサーバのURL
	private SolvolorHostServerUrl hostServerUrls = null;
	
	public SolvolorServiceConfigManager(String configUrl, byte[] configUrlResponse) {
		
		this.configUrl = configUrl;
		// Parsing happens only here; the config cannot be reloaded later because the field is
		// final.
		this.config = parse(configUrlResponse);
	}
	
	/**
	 * Overwrites any earlier host URLs even when parsing yields null, and reports whether the new
	 * value is non-null.
	 */
	public boolean setSolvolorHostServerUrl(JSONObject urls) {
		
		this.hostServerUrls = SolvolorHostServerUrl.parse(urls);
		
		return (null != this.hostServerUrls);
	}
	
	public String getConfigUrl() {
		return configUrl;
	}
	
	public SolvolorServiceConfig getConfig() {
		return config;
	}
	
	public SolvolorHostServerUrl getHostServerUrls() {
		return hostServerUrls;
	}
	
	// ----------------------------------------------------------------------
	//	PRIVATE
	// ----------------------------------------------------------------------
	private SolvolorServiceConfig parse(byte[] source) {
		// Any Throwable from decoding or walking the document is printed and turned into a null
		// config.
		try {
			Element doc = TextUtil.xml_document(TextUtil.decodeUTF8(source));
			
			SolvolorServiceConfig target = new SolvolorServiceConfig();
			
			// Each <config key="k"> element becomes one entry whose values are the text attributes
			// of its <value> children in document order, e.g. <config key="update"><value
			// text="1"/></config> gives "update" -> ["1"].
			NodeList confignodes = doc.getElementsByTagName("config");
			for (int i = 0; i < confignodes.getLength(); i++) {
				
				Node node = confignodes.item(i);
				
				String key = TextUtil.getAttrValue(node.getAttributes(), "key");
				
				ArrayList<String> values = new ArrayList<String>();
				
				NodeList valuenodes = node.getChildNodes();
				
				for (int j = 0; j < valuenodes.getLength(); j++) {
					Node valuenode = valuenodes.item(j);
					
					if (!"value".equals(valuenode.getNodeName())) {
						continue;
					}
					
					String value = TextUtil.getAttrValue(valuenode.getAttributes(), "text");
					if (null != value) {
						values.add(value);
					}
				}
				
				// Entries with no key or no value are skipped, and a repeated key replaces the
				// earlier entry through put.
				if (TextUtils.isEmpty(key) || values.size() <= 0) {
					continue;
				}
				
				String[] valuea = values.toArray(new String[values.size()]);
				target.put(key, valuea);
			}

			// A document with no usable entries is reported as null, the same as a failed parse.
			if (target.isEmpty()) {
				return null;
			}
			
			return target;
			
		} catch (Throwable e) {
			
			e.printStackTrace();
			
			return null;
		}
	}
	
}
