package sol;

import com.galberio.nsio.CommStatus;

final class ComCommStatus
    implements CommStatus
{

    public final void a() {}

    public final void b() {}
}
