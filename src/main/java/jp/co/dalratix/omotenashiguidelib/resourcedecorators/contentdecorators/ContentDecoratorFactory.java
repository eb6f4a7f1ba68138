/*
 * Picks the decorator for a content by trying each type's factory in a fixed order and returning
 * the first one that accepts it; each create yields null for content of another type. Modified,
 * hint and announce decorators are returned only when an event is given. All three take its
 * trigger hash, and modified and announce also take its modifier and bit width. Without an event,
 * such content falls through to later checks and ends as null unless a later type claims it.
 */
package jp.co.dalratix.omotenashiguidelib.resourcedecorators.contentdecorators;

import jp.co.dalratix.omotenashiguidelib.event.Event;
import jp.co.dalratix.omotenashiguidelib.resources.Channel;
import jp.co.dalratix.omotenashiguidelib.resources.Content;

public class ContentDecoratorFactory {

    public ContentDecorator create(Content content, Channel channel, Event event) {
        ContentDecorator decorator;

        // ImageContent
        decorator = ImageContentDecorator.create(content, channel);
        if (decorator != null) {
            return decorator;
        }

        // AudioContent
        decorator = AudioContentDecorator.create(content, channel);
        if (decorator != null) {
            return decorator;
        }

        // FactoryContent
        decorator = ContentDecoratorFactory2.create(content, channel);
        if (decorator != null) {
            return decorator;
        }

        // ModifiedContent
        ModifiedContentDecorator modifiedContentDecorator = ModifiedContentDecorator.create(content, channel);
        // The modified decorator is built even when there is no event, and is then discarded.
        if (event != null) {
            // ModifiedContentの場合はtriggerの設定が必須
            if (modifiedContentDecorator != null) {
                modifiedContentDecorator.setModifier(event.getModifier());
                modifiedContentDecorator.setBitWidth(event.getBitWidth());
                modifiedContentDecorator.setTriggerHash(event.getTriggerHash());

                return modifiedContentDecorator;
            }
        }

        // HintContent
        HintContentDecorator hintContentDecorator = HintContentDecorator.create(content, channel);
        if (event != null) {
            if (hintContentDecorator != null) {
                hintContentDecorator.setTriggerHash(event.getTriggerHash());

                return hintContentDecorator;
            }
        }

        // FaqContent
        decorator = FaqContentDecorator.create(content, channel);
        if (decorator != null) {
            return decorator;
        }

        // AnnounceContent
        AnnounceContentDecorator announceContent = AnnounceContentDecorator.create(content, channel);
        if (announceContent != null) {
            if (event != null) {
                // Text conversion reads these for item selection and preset bit fields, so they
                // are set before the decorator is returned.
                announceContent.setModifier(event.getModifier());
                announceContent.setBitWidth(event.getBitWidth());
                announceContent.setTriggerHash(event.getTriggerHash());

                return announceContent;
            }
        }

        // TheaterContent
        decorator = TheaterContentDecorator.instantiate(content, channel);
        if (decorator != null) {
            return decorator;
        }

        // No factory accepted the content, or the content needs an event and none was given.
        return null;
    }
}
