/*
 * Shareable snapshot of one program: rendered HTML plus title, start time, station id and station
 * name, on top of what Share.ShareItem keeps. It is built from a guide item, from ready HTML with
 * no program, or from an Intent, and encode writes the same extras the Intent constructor reads,
 * so it can travel between screens. setup wires the site, share and reserve buttons to this data,
 * and renderProgramNow produces the HTML shown for the program.
 */
package jp.solvolor.Player.helper;

import android.content.Intent;
import android.view.View;

import jp.solvolor.LibBase.DataUtil;
import jp.solvolor.LibClient.SolvolorProgram;
import jp.solvolor.LibClient.ui_helper.HelperEnvUISolvolor;
import jp.solvolor.Player.SolvolorUIConfig;
import jp.solvolor.Player.activity.ActAlarmForm;
import jp.solvolor.Player.util.StringUtil;

public class ProgramInfo extends Share.ShareItem {
    public final String html;
    public final String program_title;
    public final long   program_time;
    public final String station_id;
    public final String statin_name;

    public ProgramInfo(SolvolorProgram.Item prog, String station_name, boolean is_now) {
        super (prog);
        // The HTML is rendered once here from the item's times, title, description and info.
        this.html = renderProgramNow (prog);
        this.program_title = prog.title;
        this.program_time  = prog.time_start;
        this.station_id    = prog.station.station_id;
        this.statin_name   = station_name;
    }

    /**
     * The old guide's item (station, metas) for a current program item, whose station is only an
     * id: what ShareItem and this class read from the program.
     */
    public static SolvolorProgram.Item toGuideItem(jp.solvolor.LibBase.SolvolorProgram.Item p, String station_name) {
        SolvolorProgram.Item i = new SolvolorProgram.Item();
        i.title = p.title; i.pfm = p.pfm; i.url = p.url; i.desc = p.desc; i.info = p.info;
        i.ft = p.ft; i.to = p.to; i.ftl = p.ftl; i.tol = p.tol; i.time_start = p.time_start; i.time_end = p.time_end;
        i.station = new SolvolorProgram.Station();
        i.station.station_id = p.station_id;
        i.station.station_name = station_name;
        i.list_meta = new java.util.ArrayList<SolvolorProgram.Meta>();
        // A null source meta list becomes an empty list, and each meta is copied as a new object
        // carrying its name and value.
        if (p.list_meta != null) for (jp.solvolor.LibBase.SolvolorProgram.Meta m : p.list_meta) {
            SolvolorProgram.Meta meta = new SolvolorProgram.Meta();
            meta.name = m.name; meta.value = m.value;
            i.list_meta.add(meta);
        }
        return i;
    }

    /**
     * Used when only HTML exists; the null title makes setup hide the share and reserve buttons.
     */
    public ProgramInfo(String html) {
        super ();
        this.html  = html;
        this.program_title = null;
        this.program_time  = 0;
        this.station_id    = null;
        this.statin_name   = null;
    }

    public ProgramInfo(Intent i) {
        super (i);
        // These keys must match the ones encode writes, or the fields come back null or 0.
        html = i.getStringExtra ("program_html");
        program_title = i.getStringExtra ("program_title");
        program_time  = i.getLongExtra ("program_time", 0);
        station_id    = i.getStringExtra ("station_id");
        statin_name   = i.getStringExtra ("statin_name");
    }

    @Override
    public void encode (Intent i) {
        super.encode (i);
        i.putExtra ("program_html", html);
        i.putExtra ("program_title", program_title);
        i.putExtra ("program_time", program_time);
        i.putExtra ("station_id", station_id);
        i.putExtra ("statin_name", statin_name);
    }

    public void setup(final HelperEnvUISolvolor env, View btnSite, View btnShare, View btnReserve) {
        // A null title marks an instance without a program, so there is nothing to share or
        // reserve.
        if (this.program_title == null) {
            // 没有节目信息时隐藏按钮
            if (btnShare != null) {
                btnShare.setVisibility(View.INVISIBLE);
            }
            if (btnReserve != null) {
                btnReserve.setVisibility(View.INVISIBLE);
            }
        } else {
            if (btnReserve != null) {
                btnReserve.setVisibility(View.VISIBLE);
            }
            if (btnReserve != null) {
                btnReserve.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The alarm form receives this program as the Intent extras written by
                        // encode.
                        Intent intent = env.makeNextIntent(ActAlarmForm.class);
                        encode(intent);
                        env.moveScreen(intent);
                    }
                });
            }
        }

        // url_browse comes from ShareItem; without it the site button is hidden.
        if (this.url_browse == null) {
            if (btnSite != null) {
                btnSite.setVisibility(View.INVISIBLE);
            }
        } else {
            if (btnSite != null) {
                btnSite.setVisibility(View.VISIBLE);
            }
            if (btnSite != null) {
                btnSite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        SolvolorUIConfig.open_browser(env, url_browse);
                    }
                });
            }
        }

    }

    public static String renderProgramNow(SolvolorProgram.Item item) {
        StringBuffer sb = new StringBuffer();
        sb.append("<head>");
        sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
        sb.append("</head>");
        sb.append("<body>");

        // A null title yields only a fixed message; otherwise ftl must hold at least four
        // characters or substring throws.
        if (item.title != null) {
            sb.append("\t<font size=3>");
            // Times are split into two-character halves: ftl 0530 and tol 0600 render as
            // 05:30-06:00, and an invalid tol leaves 05:30- with no end time.
            sb.append (item.ftl.substring(0, 2) + ":");
            sb.append (item.ftl.substring(2, 4) + "-");
            if (StringUtil.isValidString(item.tol)) {
                sb.append (item.tol.substring(0, 2) + ":");
                sb.append (item.tol.substring(2, 4));
            }
            sb.append("</font><br>");

            sb.append("\t<font size=4>");
            sb.append("<b>");
            sb.append(DataUtil.font_taisaku(item.title, true));
            sb.append("</b>");
            sb.append("</font><br><br>");

            // Description and info are optional blocks, each followed by a blank line.
            if (item.desc != null) {
                sb.append("\t<font size=3>");
                sb.append(DataUtil.font_taisaku(item.desc, true));
                sb.append("</font><br><br>");
            }

            if (item.info != null) {
                sb.append("\t<font size=3>");
                sb.append(DataUtil.font_taisaku(item.info, true));
                sb.append("</font><br><br>");
            }
        } else {
            sb.append("\t<font size=3><b>現在放送中の番組情報はございません<b></font>");
        }
        sb.append("<br>");
        sb.append("</body>");
        return sb.toString();
    }

}
