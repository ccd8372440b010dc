// Stand-in for Rimulib's CameraRig (1.20.1): corrects the pose a cutscene's shot gives, each frame.
package cyou.rimuru.rimulib.mc1201.client.cinematic;

public interface CameraRig {
  CameraPose correct(Cutscene scene, Subject subject, CameraPose pose, float partialTick);
}
