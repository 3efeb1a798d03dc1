/*
 * Fires the EmulatorUndo CDI event on a Label carrying an EmulationRequest inside a user session.
 * It then checks, through the BackendStandIn, which emulator sessions were closed. The StandInHost
 * extension supplies both test parameters.
 */
package it.zenviro.comp.emu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telbetix.data.CdiHost;
import com.telbetix.data.StandInHost;
import com.telbetix.webui.EmulatorUndo;

import it.zenviro.comp.label.Label;
import it.zenviro.transformer.emulator.EmulationRequest;

import java.util.List;

import javax.enterprise.util.AnnotationLiteral;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import standin.BackendStandIn;
import standin.BackendStandIn.ClosedSession;

@ExtendWith(StandInHost.class)
class EmulatorSessionObserverTest {

	@Test
	void undoClosesEmulatorSessionOnlyWithStackAndBuffer(CdiHost host, BackendStandIn standIn) {
		// Only the sessions closed by this test are compared, from the earlier size onwards.
		int before = standIn.closedSessions().size();
		undo(host, new EmulationRequest("STK(9)", "BUF9", null));
		List<ClosedSession> closed = standIn.closedSessions();
		// The null third value is recorded as an empty string.
		assertEquals(List.of(new ClosedSession("STK(9)", "BUF9", "")), closed.subList(before, closed.size()));

		// A missing stack, a missing buffer or no request at all closes nothing.
		undo(host, new EmulationRequest(null, "BUF9", "N"));
		undo(host, new EmulationRequest("STK9", null, "N"));
		undo(host, null);
		assertEquals(before + 1, standIn.closedSessions().size());
	}

	private static void undo(CdiHost host, EmulationRequest request) {
		Label component = new Label();
		component.setEmulationRequest(request);
		host.inSession("user1", () -> {
			// The anonymous AnnotationLiteral subclass is passed to fire as the EmulatorUndo
			// qualifier.
			host.fire(component, new AnnotationLiteral<EmulatorUndo>() {
				private static final long serialVersionUID = 1L;
			});
			return null;
		});
	}
}
