package com.garvato.core.anchorlunmaiauth;

public class AnchorLunMaiAuthInfo {
}
