/*
 * Converts decoded sign-in response protocol objects into plain value objects with int and long
 * fields. convertPCliIsSignin2Rsp copies the scalar fields and widens each Uint32 id to long. It
 * also turns each status map entry into an IsSignin2EntValue through convertIsSignin2Ent, keyed by
 * the uid as a long. Both methods always return a new value object, even for null input. If any
 * Throwable occurs during copying, it is logged, and the fields set before it keep their values
 * while the rest stay at their defaults.
 */
package com.garvato.core.artist;

import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;

import java.util.Map;

public class ArtistDataRspEntValueConverter {
    public static PCliIsSignin2RspEntValue convertPCliIsSignin2Rsp(ArtistProtocols.SigninRsp rsp) {
        PCliIsSignin2RspEntValue userValue = new PCliIsSignin2RspEntValue();
        // Null input skips all copying, so callers get an object with only its default field
        // values.
        if (rsp != null) {
            try {
                userValue.seq = rsp.seq.intValue();
                userValue.resultCode = rsp.resultCode.intValue();
                userValue.totalCount = rsp.totalCount.longValue();
                // Ids are added only when both sets exist and the source has at least one element.
                // Otherwise the target set is left exactly as it was created.
                if (userValue.idSet != null && rsp.idSet != null && rsp.idSet.size() > 0) {
                    for (Uint32 it : rsp.idSet) {
                        userValue.idSet.add(it.longValue());
                    }
                }
                // The token is assigned by reference, not copied.
                userValue.pageToken = rsp.pageToken;
                userValue.signDays = rsp.signDays.intValue();
                userValue.contSignDays = rsp.contSignDays.intValue();
                userValue.userExperience = rsp.userExperience.intValue();
                userValue.rankValue = rsp.rankValue.intValue();
                userValue.bonusCount = rsp.bonusCount.intValue();
                // Each entry is converted separately; a null status value still produces a default
                // IsSignin2EntValue rather than a null map entry.
                if (userValue.anthorSigninInfoMap != null && rsp.statusMap != null && rsp.statusMap.size() > 0) {
                    for (Map.Entry<Uint32, ArtistProtocols.SigninStatus> entry : rsp.statusMap.entrySet()) {
                        long uid = entry.getKey().longValue();
                        IsSignin2EntValue isSignin2EntValue = convertIsSignin2Ent(entry.getValue());
                        userValue.anthorSigninInfoMap.put(uid, isSignin2EntValue);
                    }
                }
                userValue.nextToken = rsp.nextToken;
                userValue.extraInfo = rsp.extraInfo;
            } catch (Throwable throwable) {
                Logger2.error("ArtistDataRspEntValueConverter", "[PCliIsSignin2RspEntValue] convert to pc li is signin 2 rsp ent value error!" + throwable, new Object[0]);
            }
        }
        return userValue;
    }

    public static IsSignin2EntValue convertIsSignin2Ent(ArtistProtocols.SigninStatus status) {
        IsSignin2EntValue signinEntValue = new IsSignin2EntValue();
        // A null status returns the default-initialized value object instead of null.
        if (status != null) {
            try {
                signinEntValue.seq = status.seq.intValue();
                signinEntValue.contCount = status.contCount.intValue();
                signinEntValue.userExperience = status.userExperience.intValue();
                signinEntValue.anchorDaySignCount = status.anchorDaySignCount.intValue();
                signinEntValue.userForAnchorTotalCount = status.userForAnchorTotalCount.intValue();
                signinEntValue.maxContSignCount = status.maxContSignCount.intValue();
                signinEntValue.rank = status.rank.intValue();
            } catch (Throwable throwable) {
                Logger2.error("ArtistDataRspEntValueConverter", "[IsSignin2EntValue] convert to pc li is signin 2 rsp ent value error!" + throwable, new Object[0]);
            }
        }
        return signinEntValue;
    }
}
