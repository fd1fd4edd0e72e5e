package com.garvato.core.anchorlunmaiauth;

public interface IAnchorLunMaiAuthCore {
}
