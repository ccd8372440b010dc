// Stand-in for Rimulib's cast request (1.21.1): a client asking the server to cast a skill of a set.
package cyou.rimuru.rimulib.mc1211.skill;

import cyou.rimuru.rimulib.mc1211.net.RimuPacket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record CastRequest(ResourceLocation set, String skill) {
	public static final RimuPacket<CastRequest> PACKET = RimuPacket.of(
			ResourceLocation.fromNamespaceAndPath("rimulib", "cast"), CastRequest.class,
			CastRequest::write, CastRequest::read);

	private void write(FriendlyByteBuf buf) {
		buf.writeUtf(set.toString());
		buf.writeUtf(skill, 64);
	}

	private static CastRequest read(FriendlyByteBuf buf) {
		return new CastRequest(ResourceLocation.parse(buf.readUtf()), buf.readUtf(64));
	}
}
