/*
 * Gathers every settings object as one root that Gson builds from JSON through the two create
 * factories. Each nested object and list starts non-null, so a partial JSON document only replaces
 * the keys it names. create(String) falls back to the all-default instance when parsing throws or
 * returns null.
 */
package color.notes.note.pad.book.reminder.app.general.control.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SCObject implements Serializable {

    /**
     * Package-private, unlike the other fields, with a default of 1111.
     */
    int sc_fl = 1111;

    /**
     * Parsing "{}" as SCAmt runs SCAmt's implicit constructor and sets no keys. The result is the
     * same as new SCAmt(), with every default in place.
     */
    public SCAmt ad_config = new Gson().fromJson("{}", new TypeToken<SCAmt>() {
    }.getType());
    /**
     * Declared as plain Object, so its value is whatever Gson maps from JSON for that key, or a
     * bare Object by default.
     */
    public Object ad_id = new Object();
    public SCFlex flex_config = new SCFlex();
    public Object inspect_cfg = new Object();
    public boolean pc_nt_def_on = false;
    public boolean lc_nt_def_on = false;
    public boolean cpn_def_on = false;
    public SCEsp esp_config = new SCEsp();
    public SCInpecId inpec_id = new SCInpecId();
    public List<SCFc> ad_clk = new ArrayList<>();
    public SCTrans trt_cfg = new SCTrans();
    public boolean ma_req_ca_per = false;
    public List<SCAqc> sc_aqc = new ArrayList<>();
    public boolean en_ov_lc_sc = true;

    /**
     * Parsing "{}" gives an instance with every field initializer applied and nothing overridden.
     */
    public static SCObject create() {
        return new Gson().fromJson("{}", new TypeToken<SCObject>() {
        }.getType());
    }

    /**
     * Gson returns null for null or empty input and throws on malformed JSON. Both cases end in
     * the finally block, which swaps in create(). Callers therefore always receive a non-null
     * SCObject.
     */
    public static SCObject create(String json) {
        SCObject sc = null;
        try {
            sc = new Gson().fromJson(json, new TypeToken<SCObject>() {
            }.getType());
        } catch (Exception e) {
            // malformed input falls back to the defaults below
        } finally {
            if (sc == null) {
                sc = SCObject.create();
            }
        }
        return sc;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("sc_fl: ").append(sc_fl).append(", ");
        // Sections after sc_fl are joined with " }" and no comma, and inpec_id prints Object's
        // default text because SCInpecId has no toString.
        buffer.append("ad_config: { ").append(ad_config.toString()).append(" }");
        buffer.append("flex_config: { ").append(flex_config.toString()).append(" }");
        buffer.append("pc_nt_def_on: { ").append(pc_nt_def_on).append(" }");
        buffer.append("lc_nt_def_on: { ").append(lc_nt_def_on).append(" }");
        buffer.append("esp_config: { ").append(esp_config.toString()).append(" }");
        buffer.append("inpec_id: { ").append(inpec_id.toString()).append(" }");
        buffer.append("ad_clk: { ").append(ad_clk.toString()).append(" }");
        return buffer.toString();
    }
}
