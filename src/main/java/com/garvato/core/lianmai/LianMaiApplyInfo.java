package com.garvato.core.lianmai;

public class LianMaiApplyInfo {
}
