package com.garvato.core.anchorlunmaiauth;

public interface AnchorLunMaiAuthCore2 {
}
