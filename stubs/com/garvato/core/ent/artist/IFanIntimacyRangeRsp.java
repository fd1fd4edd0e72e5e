// Stand-in for the host's artist response type that ArtistProtocols' message implements.
package com.garvato.core.ent.artist;

public interface IFanIntimacyRangeRsp {
}
