package com.garvato.core.sticker;

public interface IMobileLiveStickerSelected {
}
