// Stand-in for the Minecraft class net.minecraft.client.Options.
package net.minecraft.client;

public class Options {
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType m_92176_() { return cameraType; }
    public void setCameraType(CameraType t) { cameraType = t; }
}
