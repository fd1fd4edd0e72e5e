package com.garvato.core.channel.revenue;

import com.garvato.core.IBaseCore;
import java.util.Map;

public interface IBaseChannelRevenueCore extends IBaseCore {

    Map<String, String> getRevenueTags();
}
