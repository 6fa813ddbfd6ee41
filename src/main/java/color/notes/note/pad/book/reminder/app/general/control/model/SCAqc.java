/*
 * Groups a location string with three SCAqcAd settings objects, one per ad source. toString prints
 * the three nested objects.
 */
package color.notes.note.pad.book.reminder.app.general.control.model;

import java.io.Serializable;

public class SCAqc implements Serializable {

    public String location = "";
    /**
     * Each of the three starts as its own SCAqcAd with that class's defaults. It is non-null
     * unless a parsed source sets it to null explicitly.
     */
    public SCAqcAd facebook = new SCAqcAd();
    public SCAqcAd admob = new SCAqcAd();
    public SCAqcAd admobBanner = new SCAqcAd();

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("facebook: ").append(facebook.toString()).append(", ");
        buffer.append("admob: ").append(admob.toString()).append(", ");
        buffer.append("admobBanner: ").append(admobBanner.toString()).append(", ");
        return buffer.toString();
    }
}
