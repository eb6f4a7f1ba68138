// Stand-in for the guide SDK's missing hint content decorator: a content of type HintContent with its JSON.
package jp.co.dalratix.omotenashiguidelib.resourcedecorators.contentdecorators;

import jp.co.dalratix.omotenashiguidelib.ContentType;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.resources.Channel;
import jp.co.dalratix.omotenashiguidelib.resources.Content;

public class HintContentDecorator extends JsonContentDecorator {

    private HintContentDecorator(Content content, Channel channel) throws InitializeFailException {
        super(content, channel, ContentType.HintContent);
    }

    /** Null unless the content is of type HintContent. */
    public static HintContentDecorator create(Content content, Channel channel) {
        try {
            return new HintContentDecorator(content, channel);
        } catch (InitializeFailException e) {
            return null;
        }
    }

    private String triggerHash;

    public void setTriggerHash(String triggerHash) {
        this.triggerHash = triggerHash;
    }

    public String getTriggerHash() {
        return triggerHash;
    }
}
