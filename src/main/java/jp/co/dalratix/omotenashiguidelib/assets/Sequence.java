/*
 * Holds one timed step of a sequence bound from JSON: timer command, screen command, time offset,
 * caption lines and sequential code index. When a command is missing or null it defaults to
 * "continue" or "keep", so those two getters do not return null. Caption lines reuse
 * CaptionContentValue.CaptionLine and are stored as passed in. equals and hashCode use all five
 * fields.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public final class Sequence implements Serializable {

    private final String timerCommand;
    private final String screenCommand;
    private final int timeOffset;
    /**
     * The list is not copied, so changes made through the caller's reference show up here.
     */
    private final List<CaptionContentValue.CaptionLine> captionLines;
    private final int sequentialcodeIndex;

    public Sequence(@JsonProperty("timer_command") String timerCommand,
                    @JsonProperty("screen_command") String screenCommand,
                    @JsonProperty("timeoffset") int timeOffset,
                    @JsonProperty("caption_lines") List<CaptionContentValue.CaptionLine> captionLines,
                    @JsonProperty("sequentialcode_index") int sequentialcodeIndex) {
        // A missing or null "timer_command" becomes "continue" before it is stored.
        if (timerCommand == null) {
            timerCommand = "continue";
        }
        this.timerCommand = timerCommand;
        // A missing or null "screen_command" becomes "keep" in the same way.
        if (screenCommand == null) {
            screenCommand = "keep";
        }
        this.screenCommand = screenCommand;
        this.timeOffset = timeOffset;
        this.captionLines = captionLines;
        this.sequentialcodeIndex = sequentialcodeIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Sequence)) return false;
        Sequence other = (Sequence) o;
        // The two int fields are compared first, then the strings and the caption list with
        // null-safe equals.
        if (this.getTimeOffset() != other.getTimeOffset()) return false;
        if (this.getSequentialcodeIndex() != other.getSequentialcodeIndex()) return false;
        Object this$timerCommand = this.getTimerCommand();
        Object other$timerCommand = other.getTimerCommand();
        if (this$timerCommand == null ? other$timerCommand != null : !this$timerCommand.equals
            (other$timerCommand)) return false;
        Object this$screenCommand = this.getScreenCommand();
        Object other$screenCommand = other.getScreenCommand();
        if (this$screenCommand == null ? other$screenCommand != null : !this$screenCommand.equals
            (other$screenCommand)) return false;
        Object this$captionLines = this.getCaptionLines();
        Object other$captionLines = other.getCaptionLines();
        // The caption lists are compared element by element with CaptionLine.equals, and order
        // matters.
        return this$captionLines == null ? other$captionLines == null : this$captionLines.equals
            (other$captionLines);
    }

    public List<CaptionContentValue.CaptionLine> getCaptionLines() {
        return this.captionLines;
    }

    public String getScreenCommand() {
        return this.screenCommand;
    }

    public int getSequentialcodeIndex() {
        return this.sequentialcodeIndex;
    }

    public int getTimeOffset() {
        return this.timeOffset;
    }

    public String getTimerCommand() {
        return this.timerCommand;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // The ints are folded in directly; for example, a timeOffset of 500 and an index of 2 give
        // 1*59+500 = 559, then 559*59+2 = 32983.
        result = result * PRIME + this.getTimeOffset();
        result = result * PRIME + this.getSequentialcodeIndex();
        Object $timerCommand = this.getTimerCommand();
        result = result * PRIME + ($timerCommand == null ? 43 : $timerCommand.hashCode());
        Object $screenCommand = this.getScreenCommand();
        result = result * PRIME + ($screenCommand == null ? 43 : $screenCommand.hashCode());
        Object $captionLines = this.getCaptionLines();
        result = result * PRIME + ($captionLines == null ? 43 : $captionLines.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The caption list is printed through each CaptionLine's toString.
        return "Sequence(timerCommand=" + this.getTimerCommand() + ", screenCommand=" + this
            .getScreenCommand() + ", timeOffset=" + this.getTimeOffset() + ", captionLines=" +
            this.getCaptionLines() + ", sequentialcodeIndex=" + this.getSequentialcodeIndex() +
            ")";
    }
}
