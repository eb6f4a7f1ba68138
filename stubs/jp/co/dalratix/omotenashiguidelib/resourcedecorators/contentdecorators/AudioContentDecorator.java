// Stand-in for the guide SDK's missing audio content decorator: a content of type AudioContent with its JSON.
package jp.co.dalratix.omotenashiguidelib.resourcedecorators.contentdecorators;

import jp.co.dalratix.omotenashiguidelib.ContentType;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.resources.Channel;
import jp.co.dalratix.omotenashiguidelib.resources.Content;

public class AudioContentDecorator extends JsonContentDecorator {

    private AudioContentDecorator(Content content, Channel channel) throws InitializeFailException {
        super(content, channel, ContentType.AudioContent);
    }

    /** Null unless the content is of type AudioContent. */
    public static AudioContentDecorator create(Content content, Channel channel) {
        try {
            return new AudioContentDecorator(content, channel);
        } catch (InitializeFailException e) {
            return null;
        }
    }
}
