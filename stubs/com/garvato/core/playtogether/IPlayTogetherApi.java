// Stand-in for the host SDK's IPlayTogetherApi.
package com.garvato.core.playtogether;

public interface IPlayTogetherApi {
}
