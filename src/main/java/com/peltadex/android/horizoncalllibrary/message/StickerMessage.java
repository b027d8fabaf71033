/*
 * Sticker message. The sticker file prefix is worked out from the element's content at
 * construction. The preview is the storage path built from that prefix and the element's short
 * code. The display text is the optional caption.
 */
package com.peltadex.android.horizoncalllibrary.message;

import com.peltadex.android.horizoncalllibrary.stickers.StickerItem;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

public class StickerMessage extends DisplayMessage {
    protected StickerElement sticker;
    protected String stickerFile;
    protected String caption;

    public StickerMessage(StickerElement stickerElement, String mime, TextElement text) {
        super(mime);
        this.sticker = stickerElement;
        this.stickerFile = StickerItem.prefixOf(stickerElement.getContent());
        // A missing text element gives an empty caption instead of null.
        this.caption = (text == null) ? "" : text.toString();
    }

    public byte getType() {
        return MessageType.Sticker.getCode();
    }

    @Override
    public String getPreview() {
        return MediaStorage.getStickerPath(stickerFile, sticker.getShortCode());
    }

    public String getDisplayText() {
        return toString();
    }

    public String toString() {
        return this.caption;
    }
}
