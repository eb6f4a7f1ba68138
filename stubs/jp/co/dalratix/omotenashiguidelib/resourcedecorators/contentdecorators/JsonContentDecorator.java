// Stand-in base for the guide SDK's missing content decorators of one content type each (image, audio,
// FAQ, modified, hint, sequence): the content's JSON, built only for contents of that type.
package jp.co.dalratix.omotenashiguidelib.resourcedecorators.contentdecorators;

import java.io.IOException;

import jp.co.dalratix.omotenashiguidelib.ContentType;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.resources.Channel;
import jp.co.dalratix.omotenashiguidelib.resources.Content;
import jp.co.dalratix.omotenashiguidelib.utils.JsonWrapper;

abstract class JsonContentDecorator extends ContentDecorator {
    protected final JsonWrapper json;

    JsonContentDecorator(Content content, Channel channel, ContentType type) throws InitializeFailException {
        super(content, channel);
        if (content.getTypeAsEnum() != type) throw new InitializeFailException();
        try {
            json = JsonWrapper.parse(content.getJsonAsByte());
        } catch (IOException | JsonWrapper.JsonException e) {
            throw new InitializeFailException(e);
        }
    }

    @Override
    public long getJsonByteSize() {
        return json.byteSize();
    }
}
