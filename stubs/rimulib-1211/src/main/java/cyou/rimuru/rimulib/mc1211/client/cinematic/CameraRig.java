// Stand-in for Rimulib's CameraRig (1.21.1): corrects each pose of a film before it is shown.
package cyou.rimuru.rimulib.mc1211.client.cinematic;

public interface CameraRig {
	CameraPose correct(Cutscene scene, Shot shot, CameraPose pose, float partialTick);
}
