// Stand-in for the ad SDK's download-confirm info (com.anythink.core.api.ATNetworkConfirmInfo); the stand-in never asks.
package com.anythink.core.api;

public final class ATNetworkConfirmInfo {
}
