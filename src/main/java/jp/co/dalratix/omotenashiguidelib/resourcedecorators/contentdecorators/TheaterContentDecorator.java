/*
 * Wraps a stored Content record of the theater type and exposes its fields through
 * ITheaterContent. The constructor first checks the type. It then decompresses the stored JSON and
 * parses it once into a TheaterContentValue with the shared object mapper, and the getters read
 * from that value. Linked resources (the audio asset and a nested sequence content) are looked up
 * by uuid each time their getter runs.
 */
package jp.co.dalratix.omotenashiguidelib.resourcedecorators.contentdecorators;

import java.io.IOException;

import jp.co.dalratix.omotenashiguidelib.ContentType;
import jp.co.dalratix.omotenashiguidelib.LocalizableText;
import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;
import jp.co.dalratix.omotenashiguidelib.assets.TheaterContentValue;
import jp.co.dalratix.omotenashiguidelib.contents.ISequenceContent;
import jp.co.dalratix.omotenashiguidelib.contents.ITheaterContent;
import jp.co.dalratix.omotenashiguidelib.exceptions.InitializeFailException;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.AssetDecorator;
import jp.co.dalratix.omotenashiguidelib.resources.Channel;
import jp.co.dalratix.omotenashiguidelib.resources.Content;

public class TheaterContentDecorator extends ContentDecorator implements ITheaterContent {
    /**
     * Parsed once in the constructor, so later changes to the Content's stored bytes do not reach
     * the getters.
     */
    private final TheaterContentValue contentValue;
    /**
     * Length of the decompressed JSON returned by getJsonAsByte, not of the compressed blob held
     * in Content.
     */
    private final long jsonByteSize;

    TheaterContentDecorator(Content content, Channel channel) throws InitializeFailException {
        super(content, channel);

        try {
            // A null or different type throws the same InitializeFailException as a parse error,
            // so instantiate returns null in both cases.
            if (content.getTypeAsEnum() != ContentType.TheaterContent) {
                throw new InitializeFailException();
            }
            byte[] jsonAsByte = content.getJsonAsByte();
            this.contentValue = OmotenashiGuide.objectMapper.readValue(jsonAsByte , TheaterContentValue.class);
            this.jsonByteSize = jsonAsByte.length;
        } catch (IOException e) {
            throw new InitializeFailException(e);
        }
    }
    private String getAudioUuid() {
        return contentValue.getAudio();
    }
    private String getDescriptionMode() {
        return contentValue.getDescriptionMode();
    }

    /**
     * Turns any construction failure into null, so callers must null-check instead of catching.
     */
    public static TheaterContentDecorator instantiate(Content content, Channel channel) {
        try {
            return new TheaterContentDecorator(content, channel);
        } catch (InitializeFailException e) {
            return null;
        }
    }

    @Override
    public AssetDecorator getAudioAsset() {
        String uuid = getAudioUuid();
        if (uuid == null) { return null; }

        return AssetDecorator.findByUuid(uuid);
    }
    @Override
    public DescriptionMode getDescriptionModeAsEnum() {
        // The stored string goes to valueOf unchecked; a null or unrecognised mode is not mapped
        // to any default here.
        return DescriptionMode.valueOf(getDescriptionMode());
    }
    @Override
    public long getJsonByteSize() {
        return jsonByteSize;
    }
    @Override
    public LocalizableText getLocalizableDescription() {
        return contentValue.getDescription();
    }
    @Override
    public LocalizableText getLocalizableTitle() {
        return contentValue.getTitle();
    }
    @Override
    public LocalizableText getLocalizableWebUrl() {
        return contentValue.getWebUrl();
    }
    @Override
    public ISequenceContent getSequenceContent() {
        Content content = contentValue.getSequenceContent();
        if (content == null) {
            return null;
        }

        // The nested content is wrapped with the channel found by this content's spot uuid, so if
        // no channel is found the sequence content is null too.
        Channel channel = Channel.findByUuid(getSpotUuid());
        if (channel == null) {
            return null;
        }

        return ContentDecoratorFactory2.create(content, channel);
    }
}
