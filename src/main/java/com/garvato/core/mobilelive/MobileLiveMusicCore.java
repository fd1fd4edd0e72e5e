package com.garvato.core.mobilelive;

public interface MobileLiveMusicCore {
}
