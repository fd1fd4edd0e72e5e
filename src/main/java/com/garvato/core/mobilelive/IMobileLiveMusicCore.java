package com.garvato.core.mobilelive;

public interface IMobileLiveMusicCore {
}
