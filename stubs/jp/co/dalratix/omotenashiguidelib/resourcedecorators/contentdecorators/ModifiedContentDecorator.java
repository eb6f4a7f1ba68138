// Stand-in for the guide SDK's missing modified content decorator: a content of type ModifiedContent with its JSON.
package jp.co.dalratix.omotenashiguidelib.resourcedecorators.contentdecorators;

import java.math.BigInteger;

import jp.co.dalratix.omotenashiguidelib.ContentType;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.resources.Channel;
import jp.co.dalratix.omotenashiguidelib.resources.Content;

public class ModifiedContentDecorator extends JsonContentDecorator {

    private ModifiedContentDecorator(Content content, Channel channel) throws InitializeFailException {
        super(content, channel, ContentType.ModifiedContent);
    }

    /** Null unless the content is of type ModifiedContent. */
    public static ModifiedContentDecorator create(Content content, Channel channel) {
        try {
            return new ModifiedContentDecorator(content, channel);
        } catch (InitializeFailException e) {
            return null;
        }
    }

    private BigInteger modifier;
    private int bitWidth;
    private String triggerHash;

    public void setModifier(BigInteger modifier) {
        this.modifier = modifier;
    }

    public BigInteger getModifier() {
        return modifier;
    }

    public void setBitWidth(int bitWidth) {
        this.bitWidth = bitWidth;
    }

    public int getBitWidth() {
        return bitWidth;
    }

    public void setTriggerHash(String triggerHash) {
        this.triggerHash = triggerHash;
    }

    public String getTriggerHash() {
        return triggerHash;
    }
}
