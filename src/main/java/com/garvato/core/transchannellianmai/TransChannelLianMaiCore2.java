package com.garvato.core.transchannellianmai;

public class TransChannelLianMaiCore2 {
}
