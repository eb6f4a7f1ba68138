/*
 * Turns program-listing XML into a ProgramListLoader.Result holding the ttl, server time and a
 * list of stations, each with its programs. The core parse walks pull-parser events while holding
 * the current station and program. At each "prog" start it copies the current station's id and
 * name into the program, so a station's id and name must come before its programs. Programs join
 * their station at the closing "prog" tag, and stations join the result at the closing "station"
 * tag. The two other overloads only set up the parser from a stream or an HTTP response, and every
 * failure leaves as ParseException.
 */
package jp.solvolor.Player.loader;

import android.util.Xml;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.ParseException;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.Player.model.Program;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProgramListParser {
	public static ProgramListLoader.Result parse(XmlPullParser parser)
			throws ParseException {
		try {
			ProgramListLoader.Result result = new ProgramListLoader.Result();
			ProgramListLoader.Station station = null;
			Program program = null;
			int eventType;
			while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
				String tagname = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("ttl".equals(tagname)) {
						// Non-numeric text throws NumberFormatException, which none of the catch
						// blocks convert.
						result.ttl = Integer.valueOf(parser.nextText());
					} else if ("srvtime".equals(tagname)) {
						result.srvtime = Long.valueOf(parser.nextText());
					}

					// Three separate if-chains test the same tag name. Any one tag matches at most
					// one of them.
					if ("station".equals(tagname)) {
						station = new ProgramListLoader.Station();
						station.id = parser.getAttributeValue(null, "id");
					} else if ("name".equals(tagname)) {
						// A "name" tag before any "station" hits a null station; the resulting
						// NullPointerException becomes a ParseException.
						station.name = parser.nextText();
					}

					if ("prog".equals(tagname)) {
						program = new Program();
						// A "prog" outside any station fails here in the same way.
						program.station.station_id = station.id;
						program.station.station_name = station.name;

						program.ft = parser.getAttributeValue(null, "ft");
						program.to = parser.getAttributeValue(null, "to");
						program.ftl = parser.getAttributeValue(null, "ftl");
						program.tol = parser.getAttributeValue(null, "tol");
						program.dur = parser.getAttributeValue(null, "dur");
					} else if ("title".equals(tagname)) {
						// Child tags seen before the first "prog" are ignored because program is
						// still null.
						if (program != null)
							program.title = parser.nextText();
					} else if ("sub_title".equals(tagname)) {
						if (program != null)
							program.sub_title = parser.nextText();
					} else if ("pfm".equals(tagname)) {
						if (program != null)
							program.pfm = parser.nextText();
					} else if ("desc".equals(tagname)) {
						if (program != null)
							program.desc = parser.nextText();
					} else if ("info".equals(tagname)) {
						if (program != null)
							program.info = parser.nextText();
					} else if ("twitter-hash".equals(tagname)) {
						if (program != null) {
							SolvolorProgram.Meta meta = new SolvolorProgram.Meta();
							meta.name = tagname;
							meta.value = parser.nextText();
							program.list_meta.add(meta);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if ("station".equals(tagname)) {
						result.station_list.add(station);
					}

					if ("prog".equals(tagname)) {
						if (program != null) {
							// Runs once per program, after all its child tags have been read.
							program.initAdditionalParams();
							// Appends to the station that is current when the program closes.
							station.programs.add(program);
						}
					}
					break;
				default:
					break;
				}
			}
			return result;
		} catch (XmlPullParserException e) {
			throw new ParseException(e.getMessage());
		} catch (IOException e) {
			throw new ParseException(e.getMessage());
		} catch (NullPointerException e) {
			// The null-reference case is printed before it is wrapped, unlike the other two.
			e.printStackTrace();
			throw new ParseException(e.getMessage());
		}
	}
	
    public static ProgramListLoader.Result parse(InputStream is , String encoding ) throws ParseException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // The stream is decoded with the caller's encoding.
            parser.setInput(is , encoding );
            return parse(parser);
        } catch (XmlPullParserException e) {
            throw new ParseException(e.getMessage());
        } catch (NullPointerException e) {
			e.printStackTrace();
            throw new ParseException(e.getMessage());
        }
    }

	public static ProgramListLoader.Result parse(HttpResponse response) throws ParseException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			// Reads the whole body into a UTF-8 string before parsing.
			String xml = EntityUtils.toString(response.getEntity(), "UTF-8");
			parser.setInput(new StringReader(xml));			
			return parse(parser);
		} catch (XmlPullParserException e) {
			throw new ParseException(e.getMessage());
		} catch (IOException e) {
			throw new ParseException(e.getMessage());
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new ParseException(e.getMessage());
		}
	}
}
